/*
 * Stand-in for the analytics service's tracker: buildRequest() builds the tracking request from
 * the fields, and send() logs it instead of sending it, as there is no tracking server here.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

/**
 * Callers set the public fields, then call buildRequest(), which keeps only the non-null ones as
 * query parameters; send() logs whatever request was last built, so it logs "null" if
 * buildRequest() never ran.
 */
public class OmnitureTracker {
	public String account;
	public String reportSuite;
	public String currency;
	public String trackServer;
	public String secureTrackServer;
	public boolean ssl;
	public String eventName;
	public String eventKey;
	public String pageSection;
	public String pageNameFull;
	public String manufacturer;
	public String model;
	public String networkName;
	public String platformType;
	public String siteSection;
	public String siteSectionFull;
	public String pageNameProp;
	public String channelProp;
	public String prop5;
	public String prop6;
	public String prop17;
	public String prop18;
	public String prop22;
	public String pipeName;
	public String linkName;
	public String linkUrl;
	public String linkType;

	private final Application application;
	private String request;

	public OmnitureTracker(Application application) {
		this.application = application;
	}

	public void buildRequest() {
		Uri.Builder builder = new Uri.Builder()
				.scheme(ssl ? "https" : "http")
				.authority(ssl ? secureTrackServer : trackServer)
				.appendEncodedPath("b/ss/" + reportSuite + "/0");
		String[][] parameters = { { "aid", account }, { "cc", currency }, { "events", eventName },
				{ "v1", eventKey }, { "c1", pageSection }, { "pageName", pageNameFull },
				{ "c2", manufacturer }, { "c3", model }, { "c4", networkName },
				{ "c5", platformType }, { "ch", siteSection }, { "c6", siteSectionFull },
				{ "c7", pageNameProp }, { "c8", channelProp }, { "c9", prop5 }, { "c10", prop6 },
				{ "c11", prop17 }, { "c12", prop18 }, { "c13", prop22 }, { "c22", pipeName },
				{ "pev2", linkName }, { "pev1", linkUrl }, { "pe", linkType },
				{ "app", application.getPackageName() } };
		for (String[] parameter : parameters) {
			if (parameter[1] != null) {
				builder.appendQueryParameter(parameter[0], parameter[1]);
			}
		}
		request = builder.build().toString();
	}

	public void send() {
		Log.i("Omniture", "not sent: " + request);
	}
}
