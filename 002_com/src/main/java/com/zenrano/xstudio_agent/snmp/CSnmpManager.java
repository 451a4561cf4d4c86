/*
 * Polls a remote SNMP agent over UDP and turns the replies into CSnmpResultBinding values or
 * printed reports. The constructor builds one community target and one listening session, which
 * every later request shares. getResultBindingList and retrieveSNMPMessage enumerate table rows
 * with walk(), then fetch single cells with getBinding(), which goes through getBindings() for one
 * GET each. The enabled flag drops to false when the address can't be parsed, the transport can't
 * start, or the processor walk comes back empty, and callers read it through isEnabled().
 * cleanup() should be called after the last request to close the session.
 */
package com.zenrano.xstudio_agent.snmp;

import acme.AppContext;

import com.zenrano.xcommon.CSnmpResultBinding;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Retrieve and map SNMP result bindings from a remote host
 */
public class CSnmpManager implements IAgentConstantsLogSettings {

	private final String monitorId;

	private final String hostname;

	private final int udpPort;

	/**
	 * Shared session used by every GET and GETNEXT; it stays null if creating the UDP transport
	 * throws, and enabled is then false.
	 */
	private Snmp snmp;

	/**
	 * Starts true and is only ever lowered: by the constructor on address or transport failure, or
	 * by getResultBindingList when no processor rows are found.
	 */
	private boolean enabled;

	/**
	 * Built once in the constructor; it carries community, address, version, retries and timeout
	 * for all requests.
	 */
	private final CommunityTarget target;

	/***************************************************************************
	 * Constructor
	 */
	public CSnmpManager(String monitorId, String hostname, int udpPort) {

		CTraceUtils.trace((short) 3, AppContext.traceCategory, true, "[snmp manager  ]  ", "Creating SNMP Manager...");

		// unique identifier of the monitor using this snmp manager
		this.monitorId = monitorId;
		// host where to communicate information to
		this.hostname = hostname;
		// udp port of the target host
		this.udpPort = udpPort;

		// the constructor must detect if the SNMP manager is operational
		enabled = true;

		// Stays null when parsing throws; the target is then still built with a null address, and
		// only enabled records the failure.
		UdpAddress targetAddress = null;
		try {
			// The address string has the form host/port, e.g. "snmp-host.example/161".
			targetAddress = new UdpAddress(hostname + "/" + udpPort);
		} catch (Exception ex) {
			CTraceUtils.trace((short) 1, AppContext.traceCategory, true, "[snmp manager  ]  ", "Hostname couldn't be resolved!");
			enabled = false;
		}

		CTraceUtils.trace((short) 3, AppContext.traceCategory, true, "[snmp manager  ]  ", "Instanciating SNMP Manager on community \""
				+ AppContext.serverConfig.getSnmpCommunityName() + "\"...");

		target = new CommunityTarget();
		target.setCommunity(new OctetString(AppContext.serverConfig.getSnmpCommunityName()));
		target.setAddress(targetAddress);
		// With two retries and a 10000 ms timeout, a host that never answers holds one synchronous
		// request for about 30 seconds before the response comes back empty.
		target.setRetries(2);
		target.setTimeout(10000);

		CTraceUtils.trace((short) 3, AppContext.traceCategory, true, "[snmp manager  ]  ", "SNMP version: \"" + AppContext.serverConfig.getSnmpVersion() + "\"");

		// SNMP v2c if configured, v1 otherwise
		if (AppContext.serverConfig.getSnmpVersion().equalsIgnoreCase("Version 2")) {
			target.setVersion(SnmpConstants.version2c);
		} else { // fall through the default version
			target.setVersion(SnmpConstants.version1);
		}

		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			// listen() starts the transport so that the replies to the synchronous sends below can
			// be received.
			snmp.listen();
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, AppContext.traceCategory, true, "[snmp manager  ]  ", "Couldn't connect!");
			enabled = false;
		}

	}

	/***************************************************************************
	 * Getter Methods
	 */

	public String getMonitorId() {
		return monitorId;
	}

	public String getHostname() {
		return hostname;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/***************************************************************************
	 * SNMP specifc methods
	 */

	/**
	 * Retrieve SNMP data to be retrieved
	 */
	public void retrieveSNMPMessage(String what) {

		// The category text is matched case-insensitively; a value that matches none of the four
		// branches prints nothing.
		if (what.equalsIgnoreCase("NICCARD")) {

			System.out.println(hostname + " Network cards:");
			VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.1.1.0"));
			System.out.println("   - " + vb.getVariable().toString());

		} else if (what.equalsIgnoreCase("CPU")) {

			System.out.println(hostname + " CPU:");

			// Each row's value is a type OID, and only rows whose value equals the one tested
			// below are reported.
			List<VariableBinding> m = walk(new OID("1.3.6.1.2.1.25.3.2.1.2"));
			for (VariableBinding v : m) {

				String s = v.getOid().toString();
				String r = v.getVariable().toString();

				if (r.equals("1.3.6.1.2.1.25.3.1.3")) {

					// The regex "\\x2e" matches a literal dot, so the last element is the row
					// index, e.g. an OID ending in ".2.3" gives "3", which is appended to the
					// sibling column OIDs below.
					String[] sArr2 = s.split("\\x2e");
					String index = sArr2[sArr2.length - 1];
					System.out.print("   - " + r + " (index = " + index + ")");

					VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.3.2.1.3." + index));
					System.out.print(" descr=" + vb.getVariable().toString());

					vb = getBinding(new OID("1.3.6.1.2.1.25.3.2.1.5." + index));
					System.out.print(" status=" + vb.getVariable().toInt());

					vb = getBinding(new OID("1.3.6.1.2.1.25.3.3.1.2." + index));
					System.out.println(" load=" + vb.getVariable().toInt() + "% in the last minute");

				}
			}

		} else if (what.equalsIgnoreCase("PROC")) {

			System.out.println(hostname + " Processes:");
			int totalMemory = 0;
			int totalCPU = 0;

			// Each value in this column is the process row index i, used as the suffix of every
			// per-process OID in the loop.
			List<VariableBinding> m = walk(new OID("1.3.6.1.2.1.25.4.2.1.1"));
			for (VariableBinding v : m) {
				int i = v.getVariable().toInt();

				VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.4.2.1.2." + i));
				// Only rows named explorer.exe are printed, and only they feed totalMemory and
				// totalCPU.
				if (vb.getVariable().toString().equalsIgnoreCase("explorer.exe")) {

					// writes the process path followed by the process name
					VariableBinding pathVb = getBinding(new OID("1.3.6.1.2.1.25.4.2.1.4." + i));
					System.out.print("   - " + pathVb.getVariable().toString() + vb.getVariable().toString());

					// writes the process params
					vb = getBinding(new OID("1.3.6.1.2.1.25.4.2.1.5." + i));
					System.out.print(" param=" + vb.getVariable().toString());

					// writes the process memory in KBytes
					vb = getBinding(new OID("1.3.6.1.2.1.25.5.1.1.2." + i));
					totalMemory += vb.getVariable().toInt();
					System.out.print(" mem=" + vb.getVariable().toInt() + " KBytes");

					// writes the process CPU time (given in 0.01 seconds)
					vb = getBinding(new OID("1.3.6.1.2.1.25.5.1.1.1." + i));
					totalCPU += vb.getVariable().toInt();
					// The value counts hundredths of a second, so multiplying by 10 gives
					// milliseconds, e.g. 250 becomes 2500 ms.
					System.out.print(" cpu_time=" + CCalendarUtils.millisTimeToDurationString(vb.getVariable().toInt() * 10)); // hundredths of a second to milliseconds

					vb = getBinding(new OID("1.3.6.1.2.1.25.4.2.1.7." + i));
					System.out.println(" status=" + vb.getVariable().toString());
				}
			}

			VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.2.2.0"));
			System.out.println("   - Total memory available = " + vb.getVariable().toInt() + " KBytes");
	
			vb = getBinding(new OID("1.3.6.1.2.1.25.2.2.0"));
			System.out.println("   - Total physical mem     = " + vb.getVariable().toInt() + " KBytes");
			
			System.out.println("   - Total memory allocated = " + totalMemory + " KBytes");
			
			// Same hundredths-to-milliseconds conversion, applied to the sum of the printed
			// processes.
			System.out.println("   - Total execution time   = " + CCalendarUtils.millisTimeToDurationString(totalCPU * 10));

		} else if (what.equalsIgnoreCase("STORAGE")) {

			System.out.println(hostname + " storage devices:");
			// Walks the storage index column; each value i selects the description, type, unit
			// size, size and used cells of one device.
			List<VariableBinding> m = walk(new OID("1.3.6.1.2.1.25.2.3.1.1"));
			for (VariableBinding v : m) {

				int i = v.getVariable().toInt();

				// write the description of the device (disk C: / D: etc...)
				VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.3." + i));
				System.out.print("   - " + vb.getVariable().toString());

				// write the type of the device (disk RAM FIXED etc...)
				vb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.2." + i));
				System.out.print(" type=" + toDeviceTypeName(vb.getVariable().toString()));

				// retrieve the allocation unit size (Bytes)
				vb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.4." + i));
				int allocUnitSize = vb.getVariable().toInt();

				// device used and available in MBytes
				long deviceSize = 0;

				vb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.5." + i));
				// The unit count is taken as a long before multiplying, then divided by 1048576 to
				// get MB, e.g. 262144 units of 4096 bytes give 1024 MB.
				deviceSize = vb.getVariable().toLong() * allocUnitSize / 1048576;
				System.out.print(" size=" + deviceSize + " MBytes");

				long deviceUsed = 0;
				vb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.6." + i));
				deviceUsed = vb.getVariable().toLong() * allocUnitSize / 1048576;
				System.out.print(" used=" + deviceUsed + " MBytes");
				// Available space is derived locally as size minus used, not read from the agent.
				System.out.println(" available=" + (deviceSize - deviceUsed) + " MBytes");

			}
		}
	}

	/**
	 * Get the SNMP data
	 */
	public List getResultBindingList() {

		// Entries are added in a fixed order: processor loads, watched-process memory, total
		// process memory, then used space of the C: and D: devices.
		List resultBindingList = new ArrayList();

		// processor load (for each available processor in %)

		System.err.println("             >>> walk the processor devices...");

		List<VariableBinding> m = walk(new OID("1.3.6.1.2.1.25.3.2.1.2"));
		// An empty processor walk disables the manager, but the method still runs the remaining
		// walks and returns whatever they produce.
		if (m.size() <= 0) {
			// switch off monitor
			enabled = false;
		}

		// id numbers the processor rows cpu1, cpu2 and so on in walk order; it advances for every
		// matching row even when the load GET fails, so later processors keep their positions.
		int id = 1;
		for (VariableBinding v : m) {
			String s = v.getOid().toString();
			String r = v.getVariable().toString();

			if (r.equals("1.3.6.1.2.1.25.3.1.3")) {

				String[] sArr2 = s.split("\\x2e");
				String index = sArr2[sArr2.length - 1];

				VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.3.3.1.2." + index));

				if (vb != null) {
					resultBindingList.add(new CSnmpResultBinding("hrProcessorLoad", "cpu" + id, vb.getVariable().toInt()));
				}

				id++;
			}
		}

		// we will store the sum of all memory usage per process
		int totalMemory = 0;

		System.err.println("             >>> walk the processes...");

		// Unlike the processor loop, every process that answers both GETs counts toward
		// totalMemory, not only the two watched names.
		m = walk(new OID("1.3.6.1.2.1.25.4.2.1.1"));
		for (VariableBinding v : m) {
			int i = v.getVariable().toInt();

			VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.4.2.1.2." + i));

			// get process memory
			VariableBinding memVb = getBinding(new OID("1.3.6.1.2.1.25.5.1.1.2." + i));
			// A failed GET for either the name or the memory cell skips the process entirely, so
			// it adds nothing to the total.
			if (vb == null || memVb == null) {
				continue;
			}
			totalMemory += memVb.getVariable().toInt();

			// test on process name
			if (vb.getVariable().toString().equalsIgnoreCase("services.exe") || vb.getVariable().toString().equalsIgnoreCase("explorer.exe")) {

				// store the memory of the watched process
				resultBindingList.add(new CSnmpResultBinding("hrSWRunPerfMem", vb.getVariable().toString() + "[" + i + "]", memVb.getVariable().toInt()));
			}
		}

		// store the total memory usage
		System.err.println("             >>> walk the memory...");
		// The sum is stored once after the loop, with 0 when no process answered.
		resultBindingList.add(new CSnmpResultBinding("sum(hrSWRunPerfMem)", totalMemory));

		// store the used disk space
		System.err.println("             >>> walk the storage...");

		m = walk(new OID("1.3.6.1.2.1.25.2.3.1.1"));
		for (VariableBinding v : m) {

			int i = v.getVariable().toInt();

			// read the description of the device (disk C: / D: etc...)
			VariableBinding vb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.3." + i));
			if (vb == null) {
				continue;
			}
			// Only devices whose description starts with "C:" or "D:" are reported; substring(0,
			// 2) turns a description such as "C:\ Label" into the name "C:".
			if (vb.getVariable().toString().startsWith("C:") || vb.getVariable().toString().startsWith("D:")) {

				// retrieve the allocation unit size (Bytes)
				VariableBinding sizeVb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.4." + i));
				if (sizeVb == null) {
					continue;
				}
				int allocUnitSize = sizeVb.getVariable().toInt();

				// device used in MBytes
				long deviceUsed = 0;
				VariableBinding usedVb = getBinding(new OID("1.3.6.1.2.1.25.2.3.1.6." + i));
				if (usedVb == null) {
					continue;
				}
				// Same conversion to MB as in retrieveSNMPMessage; the result is narrowed to int
				// when stored.
				deviceUsed = usedVb.getVariable().toLong() * allocUnitSize / 1048576;

				// store the used disk space
				resultBindingList.add(new CSnmpResultBinding("hrStorageUsed", vb.getVariable().toString().substring(0, 2), (int) deviceUsed));
			}
		}

		return resultBindingList;
	}

	/** 
	 * Retrieves the first variable binding returned by a GET request
	 */
	private VariableBinding getBinding(OID oid) {

		// Returns null when getBindings returns an empty list, which happens on timeout,
		// IOException or an error status.
		List bindings = getBindings(oid);
		if (bindings.size() > 0) {
			return (VariableBinding) bindings.get(0);
		} else {
			return null;
		}
	}

	/** 
	 * Sends a GET request and returns the bindings of the response
	 */
	private List getBindings(OID oid) {

		// Each call sends a fresh PDU holding a single varbind, so the response normally holds one
		// binding.
		PDU pdu = new PDU();
		pdu.add(new VariableBinding(oid));
		pdu.setType(PDU.GET);

		List result = new ArrayList();

		try {

			ResponseEvent response = null;
			PDU responsePDU = null;

			// send() blocks until a reply arrives or the retries run out; on timeout the event
			// carries a null response and the list stays empty.
			response = snmp.send(pdu, target);

			if (response != null) {
				responsePDU = response.getResponse();

				if (responsePDU != null) {

					int errorStatus = responsePDU.getErrorStatus();

					// Any non-zero error status is only logged, and the caller gets an empty list.
					if (errorStatus == PDU.noError) {
						// check only responses received
						for (int i = 0; i < response.getResponse().size(); i++) {
							result.add(responsePDU.get(i));
						}
					} else {
						CTraceUtils.trace((short) 1, AppContext.traceCategory, true, "[snmp manager  ]  ", "Error status=" + responsePDU.getErrorStatus() + " "
								+ responsePDU.getErrorStatusText());
					}
				}
			}
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, AppContext.traceCategory, true, "[snmp manager  ]  ", "GET request failed: " + e.getMessage());
		}

		return result;
	}

	/** 
	 * Walks the subtree under the given OID with GETNEXT requests
	 */
	public List walk(OID objectId) {

		// One PDU is reused across the loop: each GETNEXT asks for the successor of the last OID
		// returned, until the reply leaves the subtree under objectId.
		PDU pdu = new PDU();
		pdu.add(new VariableBinding(objectId));
		pdu.setType(PDU.GETNEXT);

		List result = new ArrayList();

		try {

			boolean done = false;
			while (!done) {

				ResponseEvent response = null;
				PDU responsePDU = null;
				VariableBinding retVariableBinding = null;

				response = snmp.send(pdu, target);

				if (response != null) {
					responsePDU = response.getResponse();

					if (responsePDU != null) {
						retVariableBinding = responsePDU.get(0);
					}
				}

				// A reply is kept only if it has no error, its OID is longer than or equal to the
				// root and sorts after it, its prefix equals the root, and its value isn't an
				// exception marker; e.g. walking a column ending in ".1", a reply from the next
				// column ending in ".2.1" fails the prefix test and ends the walk.
				if (responsePDU != null && responsePDU.getErrorStatus() == PDU.noError && retVariableBinding.getOid() != null
						&& retVariableBinding.getOid().size() >= objectId.size() && (retVariableBinding.getOid().compareTo(objectId) > 0)
						&& (objectId.leftMostCompare(objectId.size(), retVariableBinding.getOid()) == 0)
						&& !Null.isExceptionSyntax(retVariableBinding.getVariable().getSyntax())) {

					result.add(retVariableBinding);
					// Setting the request id to 0 lets the session assign a new id to the next
					// GETNEXT.
					pdu.setRequestID(new Integer32(0));
					// Replacing the varbind with the returned one makes the next GETNEXT continue
					// from that OID.
					pdu.set(0, retVariableBinding);

				} else if (responsePDU != null && responsePDU.getErrorStatus() != PDU.noError) {
					// snmp error
					CTraceUtils.trace((short) 1, AppContext.traceCategory, true, "[snmp manager  ]  ", "Error status=" + responsePDU.getErrorStatus() + " "
							+ responsePDU.getErrorStatusText());

					done = true;
				} else {

					// result packet might be null if timout or other snmp errors, or the subtree is finished
					done = true;
				}
			}
		} catch (IOException e) {
			// An IOException ends the walk; bindings gathered before it are still returned.
			e.printStackTrace();
		}

		return result;
	}

	/***************************************************************************
	 * Internal helper methods
	 */

	private String toDeviceTypeName(String hrDeviceType) {

		// The type is compared as the exact dotted OID text; anything not listed maps to
		// "Unknown".
		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.1"))
			return "Other";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.2"))
			return "RAM";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.3"))
			return "Virtual Memory";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.4"))
			return "Fixed disk";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.5"))
			return "Removable disk";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.6"))
			return "Floppy disk";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.7"))
			return "Compact disk";

		if (hrDeviceType.equals("1.3.6.1.2.1.25.2.1.8"))
			return "RAM disk";

		return "Unknown";
	}

	/**
	 * Cleanup method
	 */
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppContext.traceCategory, true, "[snmp manager  ]  ", "releasing SNMP Manager resources");
		try {
			// Closing the session releases its UDP transport; no request should be sent
			// afterwards.
			snmp.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Test purpose only
	 */
	public static void main(String[] args) {
		// Runs one full collection against port 161 of a sample host, prints the list and then
		// closes the session.
		CSnmpManager manager = new CSnmpManager("monitorId", "snmp-host.example", 161);
		List resBind = manager.getResultBindingList();
		System.out.println(" ===> " + resBind);
		manager.cleanup();
	}
}
