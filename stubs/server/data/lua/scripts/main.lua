-- The parser scripts package: the entry points the app's Lua VMs call (main, getFinalResult,
-- g_setVersion, g_setDevice) and what the site rules share. A rule is a JSON string:
-- {nextRule, type, protocol, method, urls} to fetch urls and call nextRule(ok, body, headers),
-- {nextRule = "end"} when the result is ready, {nextRule = "err", errno, errinfo} on failure.
local appVersion, appDevice = "", ""
finalResult = nil

function g_setVersion(version)
  appVersion = version
end

function g_setDevice(device)
  appDevice = device
end

local function quote(s)
  return '"' .. s:gsub('[%c"\\]', function(c)
    if c == '"' then return '\\"' elseif c == '\\' then return '\\\\' end
    return string.format("\\u%04x", c:byte())
  end) .. '"'
end

-- Tables with an element at [1] are arrays, other tables objects.
function toJson(v)
  if type(v) == "table" then
    local parts = {}
    if v[1] ~= nil then
      for _, item in ipairs(v) do parts[#parts + 1] = toJson(item) end
      return "[" .. table.concat(parts, ",") .. "]"
    end
    for k, item in pairs(v) do parts[#parts + 1] = quote(tostring(k)) .. ":" .. toJson(item) end
    return "{" .. table.concat(parts, ",") .. "}"
  elseif type(v) == "number" or type(v) == "boolean" then
    return tostring(v)
  end
  return quote(tostring(v))
end

function fail(errno, errinfo)
  return toJson({nextRule = "err", errno = errno, errinfo = errinfo})
end

function main(url)
  finalResult = nil
  if appVersion ~= "LUA_ARCHITECTURE_3.0.0_ADVINCED" then
    return fail("0107", "scripts not set up for " .. appVersion .. " on " .. appDevice)
  end
  if not url:match("^https?://") then
    return fail("0106", "unsupported url " .. url)
  end
  return toJson({nextRule = "parsePage", type = "data", protocol = "http", method = "get", urls = {url}})
end

function getFinalResult()
  if finalResult == nil then
    return ""
  end
  return toJson(finalResult)
end
