package cn.renleno.www.player.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Address checks and the local network settings (address, mask, gateway) of this device.
 */
public class NetworkUtil {

	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	private static final Pattern DOMAIN = Pattern.compile(
			"([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}");

	/**
	 * True for a dotted IPv4 address such as 192.168.1.10.
	 */
	public static boolean isIp(String str) {
		return str != null && IPV4.matcher(str.trim()).matches();
	}

	/**
	 * True for a host name with a letter top-level label, such as server.example.com.
	 */
	public static boolean isDomain(String str) {
		return str != null && DOMAIN.matcher(str.trim()).matches();
	}

	/**
	 * The device's current address. With useIPv4 only IPv4 addresses count; otherwise IPv6
	 * addresses count too (without their %interface suffix). Where the device has several, the
	 * preferred one is kept if it is still among them. "" when the device has none.
	 */
	public static String getLocalIpAddress(String preferred, boolean useIPv4) {
		List<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
						continue;
					}
					if (address instanceof Inet4Address) {
						addresses.add(address.getHostAddress());
					} else if (!useIPv4) {
						String host = address.getHostAddress();
						int scope = host.indexOf('%');
						addresses.add(scope < 0 ? host : host.substring(0, scope));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addresses.isEmpty()) {
			return "";
		}
		if (preferred != null && addresses.contains(preferred)) {
			return preferred;
		}
		return addresses.get(0);
	}

	/**
	 * The subnet mask of the interface that holds ip, "" when no interface holds it.
	 */
	public static String getLocalIpAddressMask(String ip) {
		if (StringUtil.isEmpty(ip)) {
			return "";
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
					InetAddress address = ia.getAddress();
					if (address instanceof Inet4Address && ip.equals(address.getHostAddress())) {
						return calcMaskByPrefixLength(ia.getNetworkPrefixLength());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The dotted mask of a prefix length: 24 gives 255.255.255.0.
	 */
	public static String calcMaskByPrefixLength(int length) {
		int mask = length <= 0 ? 0 : 0xffffffff << (32 - Math.min(length, 32));
		return ((mask >>> 24) & 0xff) + "." + ((mask >>> 16) & 0xff) + "."
				+ ((mask >>> 8) & 0xff) + "." + (mask & 0xff);
	}

	/**
	 * The default gateway from the kernel's routing table (/proc/net/route), "" when there is
	 * no default route.
	 */
	public static String getGateWay() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/net/route"));
			String line = reader.readLine(); // header
			while ((line = reader.readLine()) != null) {
				String[] cols = line.trim().split("\\s+");
				if (cols.length > 2 && "00000000".equals(cols[1])) {
					int gateway = (int) Long.parseLong(cols[2], 16);
					if (gateway != 0) {
						return intToInetAddress(gateway).getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
		return "";
	}

	/**
	 * An IPv4 address held in an int with its first byte lowest, as DhcpInfo and the routing
	 * table give it.
	 */
	public static InetAddress intToInetAddress(int hostAddress) {
		byte[] bytes = {(byte) (0xff & hostAddress), (byte) (0xff & (hostAddress >> 8)),
				(byte) (0xff & (hostAddress >> 16)), (byte) (0xff & (hostAddress >> 24))};
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			throw new AssertionError();
		}
	}
}
