/*
 * Supplies fixed carrier-style request headers for a test mode. The table is empty unless
 * HttpUtils.useTestHeaders is set; otherwise it holds a UK or US set chosen by the static country
 * field.
 */
import java.util.Hashtable;

public class CarrierHeaders {

	public static String country = "UK";

	public static Hashtable getHeaders() {
		Hashtable headers = new Hashtable();
		if (HttpUtils.useTestHeaders) {
			// Only the exact value "US" selects the US set, and any other country gets the UK set.
			headers = country.equals("US") ? getUsHeaders() : getUkHeaders();
		}
		return headers;
	}

	private static Hashtable getUkHeaders() {
		Hashtable t = new Hashtable();
		t.put("x-vodafone-asid", "THISISAT-ESTA-SIDN-UMBE-RFORDEBUGGIN");
		t.put("x-msisdn", getMsisdn());
		t.put("APN_id", "wap.vodafone.co.uk");
		return t;
	}

	private static Hashtable getUsHeaders() {
		Hashtable t = new Hashtable();
		t.put("x-att-asid", "00000000001");
		t.put("x-att-country", "vendor_us");
		t.put("x-att-roaming", "vendor_us");
		return t;
	}

	public static String getMsisdn() {
		return DestinationConfig.detectCountry().equals("DE") ? "491510000000" : "447700900123";
	}
}
