package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support Fragment under the shrunk member names that the two fragments of
 * com.welralio.tattoodesigns.dashboard use: each name hands on to the Fragment's own.
 */
public class l extends Fragment {

	/** onCreate */
	public void a(Bundle savedInstanceState) {
	}

	/** onCreateView */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	/** getActivity */
	public FragmentActivity h() {
		return getActivity();
	}

	/** getArguments */
	public Bundle g() {
		return getArguments();
	}

	/** getString */
	public String a(int resId) {
		return getString(resId);
	}
}
