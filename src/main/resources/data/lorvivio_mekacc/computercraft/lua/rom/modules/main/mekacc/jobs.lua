-- Craft jobs kept per QIO frequency.
local jobs = {}

function jobs.add(item, target, priority)
  if priority then
    return qio.addCraftJob(item, target, priority)
  end
  return qio.addCraftJob(item, target)
end

function jobs.list()
  return qio.listCraftJobs()
end

function jobs.claim()
  return qio.claimCraftJob()
end

function jobs.remove(id)
  return qio.removeCraftJob(id)
end

return jobs
