-- Mekanism plants (reactors, turbines, boilers, SPS, induction matrices) on this QIO frequency.
local plant = {}

function plant.scan()
  return qio.scanPlants()
end

function plant.register(x, y, z, label)
  if label then
    return qio.registerPlant(x, y, z, label)
  end
  return qio.registerPlant(x, y, z)
end

function plant.list()
  return qio.listPlants()
end

function plant.status(id)
  return qio.plantStatus(id)
end

function plant.scram(id)
  return qio.scram(id)
end

function plant.activate(id)
  return qio.activatePlant(id)
end

function plant.setBurnRate(id, rate)
  return qio.setBurnRate(id, rate)
end

function plant.setInjectionRate(id, rate)
  return qio.setInjectionRate(id, rate)
end

function plant.setDumpMode(id, mode)
  return qio.setDumpMode(id, mode)
end

function plant.setLabel(id, label)
  return qio.setPlantLabel(id, label)
end

return plant
