/*
 * Shows a 4-by-5 grid of values from Kardio for the user's profile. onCreateView fills the sex,
 * smoking and age labels from MainActivity.profil and turns on the info menu. onStart then tints
 * seven legend swatches and fills each grid cell with its value and a tinted background. The cell
 * that matches the upper pressure and cch read from the ZdravieFragment at tab index 2 of
 * TabFragment gets a blue circle overlay. onCreateView must run before onStart, because the
 * helpers use the view and mainActivity it stores.
 */
package com.beldabex.dennikzdravia.navrhy;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.fragments.TabFragment;
import com.beldabex.dennikzdravia.fragments.ZdravieFragment;
import com.beldabex.dennikzdravia.objekty.Kardio;
import com.beldabex.dennikzdravia.objekty.Profil;

public class NavrhKardioFragment extends Fragment {

	private MainActivity mainActivity;
	private View view;
	/**
	 * Set by addCircle. Once it is true, setMatItem stops looking for the cell to mark, so this
	 * fragment instance adds at most one circle even though onStart can run many times.
	 */
	private boolean isCircleSet = false;
	
	public NavrhKardioFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because onStart and every helper look up child views through it.
		view = inflater.inflate(R.layout.fragment_navrh_kardio, container, false); 
		mainActivity = (MainActivity)getActivity();
		
		// The label built here has the form: sex string, then " (", the smoker or non-smoker
		// string, then ")".
		String pohlavie = "";
		if (mainActivity.profil.getPohlavie() == Profil.POHLAVIE.MUZ) {
			pohlavie = getString(R.string.muz);
		} else {
			pohlavie = getString(R.string.zena);
		}
		pohlavie += " (";
		pohlavie += mainActivity.profil.isFajciar() ? getString(R.string.fajciar) : getString(R.string.nefajciar);
		pohlavie += ")";
		((TextView)view.findViewById(R.id.pohlavieTv)).setText(pohlavie);
		String vek = getString(R.string.vek);
		// Age in years comes from the birth date through Profil.getAge and follows the vek label
		// after one space.
		vek += " " + Profil.getAge(mainActivity.profil.getNarodenie());
		((TextView)view.findViewById(R.id.vekTv)).setText(vek);

		mainActivity.setActionBar(R.string.kardiovaskPrihoda); //nastav nadpis v ActionBar
		setHasOptionsMenu(true); //povol ovladanie menu
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onStart() {
		super.onStart(); // vykresli layout
		// Runs on every start, so texts and backgrounds are applied again each time. The circle is
		// not added again, because isCircleSet is already true.
		setLegenda();
		setMat();
	}
	
	/**
	 * Tints the seven legend swatches with colors kardio1 to kardio7, using the same circle
	 * drawable as the grid cells.
	 */
	private void setLegenda(){
		view.findViewById(R.id.legenda1View).setBackground(getBackground(getResources().getColor(R.color.kardio1)));
		view.findViewById(R.id.legenda2View).setBackground(getBackground(getResources().getColor(R.color.kardio2)));
		view.findViewById(R.id.legenda3View).setBackground(getBackground(getResources().getColor(R.color.kardio3)));
		view.findViewById(R.id.legenda4View).setBackground(getBackground(getResources().getColor(R.color.kardio4)));
		view.findViewById(R.id.legenda5View).setBackground(getBackground(getResources().getColor(R.color.kardio5)));
		view.findViewById(R.id.legenda6View).setBackground(getBackground(getResources().getColor(R.color.kardio6)));
		view.findViewById(R.id.legenda7View).setBackground(getBackground(getResources().getColor(R.color.kardio7)));
	}
	
	private void setMat(){
		// Built from sex, smoking status and age in years. It supplies the grid values, their
		// colors and the cell the measurements fall into.
		Kardio kardio = new Kardio(mainActivity, mainActivity.profil.getPohlavie(), mainActivity.profil.isFajciar(),Profil.getAge(mainActivity.profil.getNarodenie()));
		// TabFragment is found by its class-name tag. Its adapter's fragment at index 2 is cast to
		// ZdravieFragment so its tlak and cholesterol values can be read.
		TabFragment tabFragment = (TabFragment)getFragmentManager().findFragmentByTag(TabFragment.class.getName());
		ZdravieFragment zdravieFragment = (ZdravieFragment) tabFragment.adapter.getRegisteredFragment(2);
		// position is read as {column, row}: setMatItem compares position[0] with columns 0 to 4
		// and position[1] with rows 0 to 3.
		int [] position = kardio.getResultPosition(zdravieFragment.tlak.getHorny(), zdravieFragment.cholesterol.getCch());
		
		// mat is read as 4 rows of 5 values, and mat[r][c] goes to view kardio(r+1)(c+1)Tv; for
		// example, mat[2][3] goes to kardio34Tv.
		int [][] mat = kardio.getResultMat();
		setMatItem(R.id.kardio11Tv, mat[0][0], kardio, position);
		setMatItem(R.id.kardio12Tv, mat[0][1], kardio, position);
		setMatItem(R.id.kardio13Tv, mat[0][2], kardio, position);
		setMatItem(R.id.kardio14Tv, mat[0][3], kardio, position);
		setMatItem(R.id.kardio15Tv, mat[0][4], kardio, position);
		setMatItem(R.id.kardio21Tv, mat[1][0], kardio, position);
		setMatItem(R.id.kardio22Tv, mat[1][1], kardio, position);
		setMatItem(R.id.kardio23Tv, mat[1][2], kardio, position);
		setMatItem(R.id.kardio24Tv, mat[1][3], kardio, position);
		setMatItem(R.id.kardio25Tv, mat[1][4], kardio, position);
		setMatItem(R.id.kardio31Tv, mat[2][0], kardio, position);
		setMatItem(R.id.kardio32Tv, mat[2][1], kardio, position);
		setMatItem(R.id.kardio33Tv, mat[2][2], kardio, position);
		setMatItem(R.id.kardio34Tv, mat[2][3], kardio, position);
		setMatItem(R.id.kardio35Tv, mat[2][4], kardio, position);
		setMatItem(R.id.kardio41Tv, mat[3][0], kardio, position);
		setMatItem(R.id.kardio42Tv, mat[3][1], kardio, position);
		setMatItem(R.id.kardio43Tv, mat[3][2], kardio, position);
		setMatItem(R.id.kardio44Tv, mat[3][3], kardio, position);
		setMatItem(R.id.kardio45Tv, mat[3][4], kardio, position);
	}
	
	/**
	 * Shows result as text and backs the cell with the circle drawable tinted by
	 * kardio.getColor(result).
	 */
	private void setMatItem (int idTv, int result, Kardio kardio, int [] position){
		TextView tv = (TextView)view.findViewById(idTv);
		tv.setText(General.intToString(result));
		tv.setBackground(getBackground(kardio.getColor(result)));
		
		// The check does not depend on idTv, so it runs on the first call from setMat, and after
		// addCircle sets the flag later calls skip it. For example, position {2, 1} gives row 1
		// and column 2, so kardio23RL is marked. A position outside those ranges marks no cell and
		// leaves the flag false.
		if (!isCircleSet){
			if (position[1] == 0 && position[0] == 0){
				addCircle(R.id.kardio11RL);
			} else if (position[1] == 0 && position[0] == 1){
				addCircle(R.id.kardio12RL);
			} else if (position[1] == 0 && position[0] == 2){
				addCircle(R.id.kardio13RL);
			} else if (position[1] == 0 && position[0] == 3){
				addCircle(R.id.kardio14RL);
			} else if (position[1] == 0 && position[0] == 4){
				addCircle(R.id.kardio15RL);
			} else if (position[1] == 1 && position[0] == 0){
				addCircle(R.id.kardio21RL);
			} else if (position[1] == 1 && position[0] == 1){
				addCircle(R.id.kardio22RL);
			} else if (position[1] == 1 && position[0] == 2){
				addCircle(R.id.kardio23RL);
			} else if (position[1] == 1 && position[0] == 3){
				addCircle(R.id.kardio24RL);
			} else if (position[1] == 1 && position[0] == 4){
				addCircle(R.id.kardio25RL);
			} else if (position[1] == 2 && position[0] == 0){
				addCircle(R.id.kardio31RL);
			} else if (position[1] == 2 && position[0] == 1){
				addCircle(R.id.kardio32RL);
			} else if (position[1] == 2 && position[0] == 2){
				addCircle(R.id.kardio33RL);
			} else if (position[1] == 2 && position[0] == 3){
				addCircle(R.id.kardio34RL);
			} else if (position[1] == 2 && position[0] == 4){
				addCircle(R.id.kardio35RL);
			} else if (position[1] == 3 && position[0] == 0){
				addCircle(R.id.kardio41RL);
			} else if (position[1] == 3 && position[0] == 1){
				addCircle(R.id.kardio42RL);
			} else if (position[1] == 3 && position[0] == 2){
				addCircle(R.id.kardio43RL);
			} else if (position[1] == 3 && position[0] == 3){
				addCircle(R.id.kardio44RL);
			} else if (position[1] == 3 && position[0] == 4){
				addCircle(R.id.kardio45RL);
			}
		}
	}
	
	/**
	 * Adds an ImageView holding the blue circle border, centered in the cell's RelativeLayout.
	 * Added as the last child, it draws above the children already there.
	 */
	private void addCircle(int idRL){
		RelativeLayout rl = (RelativeLayout)view.findViewById(idRL);
		ImageView v = new ImageView(mainActivity);
		v.setAdjustViewBounds(true);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 35 dp converted to pixels for the screen density, for example 70 px at density 2.0, and
		// used for both width and height.
		int d = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(d,d);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		v.setLayoutParams(rp);
		Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.back_circle_border_blue);
		v.setImageDrawable(drawable);
		rl.addView(v);
		isCircleSet = true;
	}
	
	/**
	 * Loads back_circle_green and applies the color with SRC_ATOP, so the shape's visible pixels
	 * take that color and its transparent area stays transparent. If the drawable can't be loaded,
	 * this returns null and the caller's setBackground clears the background.
	 */
	private Drawable getBackground(int color){
		Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.back_circle_green);
		if (drawable != null){
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		return drawable;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_info, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.info:
			// Shows the infoKardio text together with the upozornenie string through
			// General.showUpozornenie.
			General.showUpozornenie(mainActivity, getString(R.string.infoKardio), getString(R.string.upozornenie));
			break;
		}
		// Returns false even for the handled info item, so the menu event goes on to normal
		// processing.
		return false;
	}
}
