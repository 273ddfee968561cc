-- The rule for a video page: its stream address (the first .m3u8, else .mp4 URL in the page) and
-- what the page's meta tags say about playing it: skip-head / skip-tail (seconds), stream-referer
-- (a header the stream needs) and cdn (the CDN type).
local function meta(body, name)
  return body:match('<meta%s+name="' .. name:gsub("%p", "%%%0") .. '"%s+content="([^"]*)"')
end

function parsePage(ok, body, headers)
  if ok ~= "1" then
    return fail("0104", "page not read")
  end
  local url = body:match('(https?://[^"\'%s<>]+%.m3u8[^"\'%s<>]*)') or body:match('(https?://[^"\'%s<>]+%.mp4[^"\'%s<>]*)')
  if url == nil then
    return fail("0112", "no stream url in page")
  end
  local info = {curext = url:match("^[^?#]*%.(%w+)"), cdnType = tonumber(meta(body, "cdn") or "0"), urllist = {{url = url, bittype = "SD"}}}
  local referer = meta(body, "stream-referer")
  if referer then
    info.HEAD = {Referer = referer}
  end
  local points = {}
  for _, kind in ipairs({"head", "tail"}) do
    local time = tonumber(meta(body, "skip-" .. kind) or "")
    if time then points[#points + 1] = {type = kind, time = time} end
  end
  if #points > 0 then
    info.points = points
  end
  finalResult = info
  return toJson({nextRule = "end"})
end
