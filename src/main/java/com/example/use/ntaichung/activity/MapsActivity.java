/*
 * Lets the user pick a point on a map and returns it together with its address. The map fragment
 * is added into the R.id.map container in code. Only once getMapAsync delivers the map does
 * onMapReady register the tap handler. Each tap replaces the marker, stores the coordinates as
 * strings and fills the address field from the geocoder. Confirm packs whatever the field and the
 * coordinates hold at that moment.
 */
package com.example.use.ntaichung.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.use.ntaichung.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * Picks a place on the map for CaseInFoActivity: a tap marks the point and looks up its address;
 * confirm returns result START_LOCATION with a Bundle of ADDRESS, LNG and LAT under the extra key
 * "998". Back returns nothing.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    private GoogleMap map;
    private Geocoder geocoder;
    private TextView address;
    /**
     * Empty until the first tap, so a confirm before any tap returns empty coordinates.
     */
    private String lng = "", lat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        address = findViewById(R.id.map_address);
        geocoder = new Geocoder(this);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        findViewById(R.id.map_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(CaseInFoActivity.ADDRESS_CODE, address.getText().toString());
                bundle.putString(CaseInFoActivity.LNG_CODE, lng);
                bundle.putString(CaseInFoActivity.LAT_CODE, lat);
                Intent intent = new Intent();
                // The extra key is START_LOCATION written as a decimal string, the same number
                // that is used as the result code.
                intent.putExtra(Integer.toString(CaseInFoActivity.START_LOCATION), bundle);
                setResult(CaseInFoActivity.START_LOCATION, intent);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (map != null) {
            // Clearing first keeps a single marker on the map.
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng));
        }
        lng = String.valueOf(latLng.longitude);
        lat = String.valueOf(latLng.latitude);
        String text = "";
        try {
            // The lookup runs on the calling thread and asks for at most one address; a null or
            // empty list leaves the text empty.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                text = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // No address found: the field stays empty for the user to type one.
        }
        // Runs after every tap, so an address from an earlier tap is wiped even when this lookup
        // finds none.
        address.setText(text);
    }
}
