// Part of the stand-in server (stubs/server): the IP information service of ip.taobao.com.
package stubs.server;

import java.io.IOException;

/**
 * {@code /service/getIpInfo2.php?ip=<address or "myip">}: {"code":0,"data":{"ip","country","region",
 * "city","isp"}} for the asked address ("myip": the caller's), from the first row of data/ip/isp.txt
 * (rows: address prefix, country, region, city, isp) whose prefix it starts with; otherwise
 * {"code":1,"data":"invalid ip"}.
 */
public final class IpService implements StubServer.Endpoint {

	@Override
	public StubServer.Response handle(StubServer.Request request) throws IOException {
		if (!"/service/getIpInfo2.php".equals(request.path)) {
			return null;
		}
		String ip = request.param("ip");
		ip = ip == null || ip.equals("myip") ? request.remoteAddress : ip;
		for (String[] row : Data.rows("ip/isp.txt")) {
			if (ip.matches("[0-9.]+") && ip.startsWith(row[0])) {
				return StubServer.Response.json("{\"code\":0,\"data\":{\"ip\":" + Data.q(ip) + ",\"country\":" + Data.q(row[1])
						+ ",\"region\":" + Data.q(row[2]) + ",\"city\":" + Data.q(row[3]) + ",\"isp\":" + Data.q(row[4]) + "}}");
			}
		}
		return StubServer.Response.json("{\"code\":1,\"data\":\"invalid ip\"}");
	}
}
