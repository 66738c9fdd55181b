-- Prints this computer's pairing code in the grouped form the website asks for.
print("Pairing code: " .. mekacc.pairingCode(os.getComputerID()))
