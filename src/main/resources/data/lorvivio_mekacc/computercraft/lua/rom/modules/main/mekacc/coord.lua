-- Where a turtle is and which way it faces.
local coord = {}

function coord.position()
  return mekacc.getPosition()
end

function coord.facing()
  return mekacc.getFacing()
end

return coord
