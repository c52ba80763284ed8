/*
 * Android bound service that finds UPnP MediaRenderers: search starts a thread that multicasts one
 * SSDP M-SEARCH, collects LOCATION headers from the replies, fetches and parses each new
 * description into a Device, and adds it to the Registry, which notifies its listeners. Locations
 * that stay silent through the window are then dropped. Clients reach the instance through
 * LocalBinder.
 */
package com.dortevel.pianku.util.androidupnp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dortevel.pianku.util.androidupnp.entity.Device;
import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;
import com.dortevel.pianku.util.androidupnp.entity.DeviceType;
import com.dortevel.pianku.util.androidupnp.service.manager.UpnpManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The control point: searches renderers by SSDP and keeps what their descriptions tell in the
 * registry.
 */
public class ClingUpnpService extends Service {
    /**
     * Matches the MX: 3 in the request, which lets renderers delay their answer by up to three
     * seconds.
     */
    private static final int SEARCH_MILLIS = 3000;
    /**
     * Case-insensitive and multiline, so the header matches on any line of a reply.
     */
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");

    private final IBinder binder = new LocalBinder();
    private final Registry registry = new Registry();
    /**
     * Volatile so that onDestroy, on the main thread, sees the socket set by the search thread.
     */
    private volatile DatagramSocket socket;

    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        DatagramSocket s = socket;
        if (s != null) s.close();
        super.onDestroy();
    }

    public Registry getRegistry() {
        return registry;
    }

    /**
     * Sends an M-SEARCH for MediaRenderer devices and, for SEARCH_MILLIS on its own thread, adds
     * each new answering device; devices that no longer answer are removed afterwards.
     */
    public void search() {
        new Thread(this::runSearch, "upnp-search").start();
    }

    private void runSearch() {
        Set<String> seen = new HashSet<>();
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + UpnpManager.ssdpHost + ":" + UpnpManager.ssdpPort
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + UpnpManager.serviceType.getType() + "\r\n\r\n").getBytes("UTF-8");
            s.send(new DatagramPacket(request, request.length, InetAddress.getByName(UpnpManager.ssdpHost), UpnpManager.ssdpPort));
            byte[] buffer = new byte[4096];
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            // Recomputes the time left before each receive; the loop condition keeps it above
            // zero, since a timeout of 0 would block forever. After 2,900 ms, for example, the
            // next receive waits at most 100 ms.
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                s.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Matcher m = LOCATION.matcher(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
                // Skips replies without a LOCATION, repeats of a location already seen in this
                // search, and devices already registered; the latter two stay in seen, so
                // retainDevices keeps them.
                if (!m.find() || !seen.add(m.group(1)) || registry.contains(m.group(1))) continue;
                try {
                    registry.addDevice(m.group(1), new DeviceItem(describe(new URL(m.group(1)))));
                } catch (Exception e) {
                    Log.w("ClingUpnpService", "description " + m.group(1), e);
                }
            }
            registry.retainDevices(seen);
        } catch (IOException e) {
            Log.w("ClingUpnpService", "search", e);
        }
    }

    /**
     * getElementsByTagName searches all descendants, so embedded devices' services count too and
     * the last AVTransport match wins; the name and type come from the first matching elements.
     */
    private static Device describe(URL location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) location.openConnection();
        try (InputStream in = connection.getInputStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            URL controlUrl = null;
            NodeList services = root.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                if (text(service, "serviceType").startsWith("urn:schemas-upnp-org:service:AVTransport:")) {
                    // A relative controlURL resolves against the description URL's host and port.
                    controlUrl = new URL(location, text(service, "controlURL"));
                }
            }
            return new Device(new DeviceType(text(root, "deviceType")), text(root, "friendlyName"), controlUrl);
        } finally {
            connection.disconnect();
        }
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
