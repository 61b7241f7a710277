// Stand-in for Google Play services' SupportMapFragment (not served): only a base class (PaxMapChildFragment) uses it.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
