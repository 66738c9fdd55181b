-- Crafting on a turtle: a 3x3 layout from the QIO, or an exact recipe from the turtle's grid.
local craft = {}

function craft.shaped(layout)
  return qio.craftShaped(layout)
end

function craft.exact(resultId, limit)
  if limit then
    return mekacc.craftExact(resultId, limit)
  end
  return mekacc.craftExact(resultId)
end

return craft
