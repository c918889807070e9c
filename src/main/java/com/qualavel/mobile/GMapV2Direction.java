package com.qualavel.mobile;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Route between two points from the directions service on url_wsdl (XML output), and the points
 * of that route.
 */
public class GMapV2Direction {

    private final Context mContext;

    public GMapV2Direction(Context context) {
        mContext = context;
    }

    /**
     * Fetches the route from start to end for the mode ("driving" or "walking") and parses it.
     * Network call: run it off the UI thread. Returns null on any failure.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = MainMenu.url_wsdl + "maps/api/directions/xml?"
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                return builder.parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("GMapV2Direction", "getDocument failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * The route points: the start of the first step, then the end of every step. Empty when doc
     * is null or holds no step.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> listGeopoints = new ArrayList<LatLng>();
        if (doc == null) {
            return listGeopoints;
        }
        NodeList nl1 = doc.getElementsByTagName("step");
        for (int i = 0; i < nl1.getLength(); i++) {
            Element step = (Element) nl1.item(i);
            if (i == 0) {
                listGeopoints.add(getLocation(step, "start_location"));
            }
            listGeopoints.add(getLocation(step, "end_location"));
        }
        return listGeopoints;
    }

    private LatLng getLocation(Element step, String tag) {
        Element loc = (Element) step.getElementsByTagName(tag).item(0);
        double lat = Double.parseDouble(loc.getElementsByTagName("lat").item(0).getTextContent().trim());
        double lng = Double.parseDouble(loc.getElementsByTagName("lng").item(0).getTextContent().trim());
        return new LatLng(lat, lng);
    }
}
