-- qio FUNCTION [ARGS...]: calls that qio function and prints what it returns.
-- "qio" alone prints qio.help(); "qio back" returns to the terminal a hop came from.
local args = { ... }
if #args == 0 then
  print(qio.help())
  return
end
local name = table.remove(args, 1)
if name == "back" then
  name = "openReturn"
end
local fn = qio[name]
if type(fn) ~= "function" then
  print("Unknown qio function: " .. name)
  return
end
for i, a in ipairs(args) do
  if a == "true" or a == "false" then
    args[i] = a == "true"
  elseif tonumber(a) then
    args[i] = tonumber(a)
  end
end

local function show(value, indent)
  if type(value) ~= "table" then
    return tostring(value)
  end
  local keys = {}
  for k in pairs(value) do
    keys[#keys + 1] = k
  end
  table.sort(keys, function(a, b) return tostring(a) < tostring(b) end)
  local lines = { "{" }
  for _, k in ipairs(keys) do
    lines[#lines + 1] = indent .. "  " .. tostring(k) .. " = " .. show(value[k], indent .. "  ")
  end
  lines[#lines + 1] = indent .. "}"
  return table.concat(lines, "\n")
end

local result = table.pack(pcall(fn, table.unpack(args)))
if not result[1] then
  print("Error: " .. tostring(result[2]))
  return
end
for i = 2, result.n do
  print(show(result[i], ""))
end
