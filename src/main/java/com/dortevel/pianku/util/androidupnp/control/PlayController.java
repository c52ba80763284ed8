/*
 * Builds SOAP envelopes by hand and posts them over HttpURLConnection to the selected device's
 * control URL. play reads the device and the video URL on the caller's thread, then sends
 * SetAVTransportURI followed by Play on a new thread. Play is sent only after SetAVTransportURI
 * got HTTP 200. dispatchAction only records a state number.
 */
package com.dortevel.pianku.util.androidupnp.control;

import android.util.Log;

import com.dortevel.pianku.util.androidupnp.UpnpCastHolder;
import com.dortevel.pianku.util.androidupnp.control.callback.PlayCallback;
import com.dortevel.pianku.util.androidupnp.entity.PlayResult;
import com.dortevel.pianku.util.androidupnp.service.manager.UpnpManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Sends AVTransport actions to the selected renderer.
 */
public class PlayController {
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";

    /** The renderer's state as last reported: 1 playing, 2 paused, 3 stopped. */
    private int state;

    /**
     * Sends SetAVTransportURI with UpnpCastHolder.videoUrl and then Play to instance target of
     * the selected device, on another thread; a refused action calls onFailure.
     */
    public void play(int target, PlayCallback callback) {
        // The device and URL are read on the calling thread, before the worker starts, so the cast
        // goes to the device selected at this moment.
        URL controlUrl = UpnpManager.getInstance().getSelectedDevice().getDevice().getControlUrl();
        // UpnpCastHolder.videoUrl must be set first, or this call fails on the caller's thread.
        // "&" is escaped before "<" so the "&" of "&lt;" is not escaped again; for example,
        // "a?x=1&y=<2" becomes "a?x=1&amp;y=&lt;2".
        String uri = UpnpCastHolder.videoUrl.replace("&", "&amp;").replace("<", "&lt;");
        new Thread(() -> {
            try {
                // If this action throws, Play is never sent and onFailure runs instead.
                invoke(controlUrl, "SetAVTransportURI", "<InstanceID>" + target + "</InstanceID><CurrentURI>" + uri
                        + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
                invoke(controlUrl, "Play", "<InstanceID>" + target + "</InstanceID><Speed>1</Speed>");
                // Both callbacks run on the "upnp-play" thread, so any UI work inside them must be
                // moved to the main thread.
                callback.onSuccess(new PlayResult());
            } catch (IOException e) {
                Log.w("PlayController", "play", e);
                callback.onFailure(new PlayResult());
            }
        }, "upnp-play").start();
    }

    /**
     * Only stores the number; nothing in this class sends an action for it.
     */
    public void dispatchAction(int state) {
        this.state = state;
    }

    /**
     * Posts one SOAP action with its argument elements and returns the response body; a fault
     * (any status but 200) throws.
     */
    public static String invoke(URL controlUrl, String action, String arguments) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) controlUrl.openConnection();
        try {
            // Writing a body through getOutputStream makes HttpURLConnection send a POST instead
            // of its default GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The header value is the quoted service and action, for example
            // "urn:schemas-upnp-org:service:AVTransport:1#Play".
            connection.setRequestProperty("SOAPACTION", "\"" + SERVICE + "#" + action + "\"");
            // The body stream is closed before the response is read, which completes the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + SERVICE
                        + "\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>").getBytes("UTF-8"));
            }
            // Any status other than 200 becomes an IOException naming the action and code,
            // including the 500 that UPnP uses for a SOAP fault.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(action + " refused: HTTP " + connection.getResponseCode());
            }
            // The "\A" delimiter makes Scanner return the whole body as one token; an empty body
            // returns "".
            try (Scanner s = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } finally {
            // Runs both after a normal return and after a throw, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
