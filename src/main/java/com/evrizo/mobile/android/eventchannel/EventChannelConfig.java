/*
 * Describes what an event channel connection needs: endpoint URL, user name, subscribed services,
 * ticket, optional filters and a listener. ImEventChannelConfig fills these in for the IM service
 * by appending a fixed path to a base URL, subscribing only to "im" and setting no filters.
 * AbstractEventChannelConfig gives implementations a null listener by default.
 */
package com.evrizo.mobile.android.eventchannel;

import com.evrizo.mobile.android.PreferenceStore;

import java.util.Collections;
import java.util.Set;

public interface EventChannelConfig {
	
	String getEventUrl();
	
	String getUsername();
	
	Set<String> getServices();
	
	String getTicket();
	
	Set<String> getFilters();
	
	EventChannelListener getListener();
	
	public static class ImEventChannelConfig extends AbstractEventChannelConfig {
			
		String baseUrl;
		String username;
		
		public ImEventChannelConfig(String ticket, String baseUrl, String username) {
			this.baseUrl = baseUrl;
			this.username = username;
		}
		
		@Override
		public String getEventUrl() {
			return baseUrl + "/mcc/eventchannel";
		}

		@Override
		public Set<String> getServices() {
			return Collections.singleton("im");
		}
		
		@Override
		public Set<String> getFilters() {
			return null;
		}

		@Override
		public String getTicket() {
			// Read on each call so the most recently stored ticket is used; it is empty when none
			// is stored.
			return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, "");
		}

		@Override
		public String getUsername() {
			return username;
		}
	}

	public static abstract class AbstractEventChannelConfig implements EventChannelConfig {
		@Override
		public EventChannelListener getListener() {
			return null;
		}
	}
	
}
