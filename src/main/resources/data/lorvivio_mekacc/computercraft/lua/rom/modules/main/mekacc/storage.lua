-- QIO storage: counts, listing, capacity, and moving items between the QIO and a turtle.
local storage = {}

function storage.count(item)
  return qio.getItemCount(item)
end

function storage.list(offset, limit)
  if offset then
    return qio.listItems(offset, limit or 64)
  end
  return qio.listItems()
end

function storage.capacity()
  return qio.getCapacity()
end

-- Takes COUNT of ITEM out of the QIO into the turtle (into SLOT when given).
function storage.pull(item, count, slot)
  if slot then
    return qio.exportToTurtle(item, count, slot)
  end
  return qio.exportToTurtle(item, count)
end

-- Puts the turtle's SLOT (COUNT of it when given) into the QIO.
function storage.push(slot, count)
  if count then
    return qio.importFromTurtle(slot, count)
  end
  return qio.importFromTurtle(slot)
end

return storage
