-- Port and valve modes of Mekanism plants.
local ports = {}

function ports.setMode(x, y, z, mode)
  return qio.setPortMode(x, y, z, mode)
end

return ports
