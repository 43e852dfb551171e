package com.beldabex.dennikzdravia;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.beldabex.dennikzdravia.fragments.TabFragment;
import com.beldabex.dennikzdravia.objekty.Cholesteroly;
import com.beldabex.dennikzdravia.objekty.Cukry;
import com.beldabex.dennikzdravia.objekty.Hmotnosti;
import com.beldabex.dennikzdravia.objekty.Pohyb;
import com.beldabex.dennikzdravia.objekty.Profil;
import com.beldabex.dennikzdravia.objekty.Tepy;
import com.beldabex.dennikzdravia.objekty.Tlaky;

/**
 * Jedina aktivita: drzi vsetky namerane udaje a zobrazuje obrazovky (fragmenty) v kontajneri,
 * na zaciatku zalozky TabFragment.
 */
public class MainActivity extends FragmentActivity
{
    public Tlaky tlaky;
    public Tepy tepy;
    public Cholesteroly cholesteroly;
    public Cukry cukry;
    public Hmotnosti hmotnosti;
    public Profil profil;
    public Pohyb pohyb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // pri prvom spusteni zapise predvolene nastavenia (vsetky merane skupiny)
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        tlaky = new Tlaky();
        tlaky.read(this);
        tepy = new Tepy();
        tepy.read(this);
        cholesteroly = new Cholesteroly();
        cholesteroly.read(this);
        cukry = new Cukry();
        cukry.read(this);
        hmotnosti = new Hmotnosti();
        hmotnosti.read(this);
        profil = new Profil();
        profil.read(this);
        pohyb = new Pohyb(profil, hmotnosti, this);

        setContentView(R.layout.activity_main);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null)
        {
            fragmentManager.beginTransaction()
                    .add(R.id.container, new TabFragment(), TabFragment.class.getName())
                    .commit();
        }

        // po navrate na zalozky sa vrati nazov aplikacie a skryje sa sipka spat
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                if (fragmentManager.getBackStackEntryCount() == 0)
                {
                    getActionBar().setTitle(R.string.app_name);
                    getActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        });
    }

    /**
     * Zobrazi fragment namiesto aktualnej obrazovky, s addToBackStack sa k nej vrati Back aj
     * popBackStack.
     */
    public void pushFragments(Fragment fragment, boolean addToBackStack)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Nadpis v ActionBar a sipka spat (tu spracuju fragmenty cez android.R.id.home).
     */
    public void setActionBar(int stringId)
    {
        getActionBar().setTitle(stringId);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fragmenty spustaju skenovanie cez mainActivity.startActivityForResult, preto vysledok
     * posle aktivita vsetkym pridanym fragmentom aj fragmentom v zalozkach; kazdy si overi svoj
     * requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            fragment.onActivityResult(requestCode, resultCode, data);
            for (Fragment child : fragment.getChildFragmentManager().getFragments())
            {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
