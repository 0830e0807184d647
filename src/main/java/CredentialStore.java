/*
 * Saves per-destination login state to the "communities" record store and loads it back into a
 * DestinationConfig. writeCredentials empties the store and then adds one hashtable record per
 * destination, in config order, and stores each new record id on its entry. Username, password and
 * the auth and logout flags are written only for remembered destinations. loadCredentials matches
 * each record to a destination by its "id" and copies those fields back only when "remember" is
 * the string "true". Both methods open the store themselves and close it when they finish.
 */
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class CredentialStore {
	
	public void loadCredentials(DestinationConfig config) {
		RecordStore communityStore = openStore();
		RecordEnumeration re = Cache.enumerateRecords(communityStore);
		while (re.hasNextElement()) {
			Hashtable community = Cache.toHashtable(Cache.nextRecord(re));
			// Every record is looked up, but the entry is only used in the remembered branch
			// below.
			CommunityEntry entry  = config.findDestination(community.get("id").toString());
			DebugLog.log("reading :"+community.get("id").toString());
			DebugLog.log("remember : "+community.get("remember"));
			// Flags are stored as the strings "true" and "false", so a missing "remember" key
			// counts as not remembered.
			if ("true".equals(community.get("remember"))) {
				entry.setRemembered(true);
				DebugLog.log("remember :true");
				entry.setUsername(community.get("username").toString());
				entry.setPassword(community.get("password").toString());
				entry.setAuthenticated(community.get("auth").equals("true"));
				entry.setLoggedOut(community.get("logout").equals("true"));
				DebugLog.log("loaded u:" + entry.getUsername());
				DebugLog.log("loaded p:****");
				DebugLog.log("loaded auth:" + entry.isAuthenticated());
			}
		}
		Cache.close(communityStore);
	}

	private RecordStore openStore() {
		return Cache.openRecordStore("communities");
	}

	public void writeCredentials(DestinationConfig config) {
		RecordStore communityStore = openStore();
		// Clearing first makes the store match the current config exactly, so a destination that
		// is no longer in it leaves no old record.
		Cache.clear(communityStore);
		for (int i = 0; i < config.getDestinationCount(); i++) {
			CommunityEntry entry = config.getDestination(i);
			Hashtable community = new Hashtable();
			community.put("id", entry.getId());
			community.put("remember", entry.isRemembered() ? "true" : "false");
			DebugLog.log("saving : "+entry.getId()+" "+entry.isRemembered());
			if (entry.isRemembered()) {
				community.put("username", entry.getUsername());
				community.put("password", entry.getPassword());
				community.put("auth", entry.isAuthenticated() ? "true" : "false");
				community.put("logout", entry.isLoggedOut() ? "true" : "false");
				DebugLog.log("Saved u:" + entry.getUsername());
				DebugLog.log("Saved p:****");
				DebugLog.log("Saved auth:" + entry.isAuthenticated());
			}
			// Non-remembered entries still get a record holding only id and remember, so every
			// destination receives a record id.
			entry.setRecordId(Cache.addRecord(communityStore, community));
		}
		Cache.close(communityStore);
	}
}
