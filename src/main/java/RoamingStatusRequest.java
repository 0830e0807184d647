/*
 * Requests the destination's user-status URL with an empty parameter table and reads the integer
 * after "Roaming:", passing -1 as fallback.
 */
import java.util.Hashtable;

public class RoamingStatusRequest extends RetryingConnector {

	public RoamingStatusRequest(ConnectionFactory factory) {
		super(factory);
	}
	
	public int parseRoamingValue(DestinationConfig destination) {
		String response = HttpUtils.readString(sendRequest(destination.getUserStatusUrl(), new Hashtable()));
		DebugLog.log("response = " + response);
		return new ResponseParser(response).getIntValue("Roaming:", -1);
	}
}
