/*
 * Builds two tabs over a ViewPager: position 0 holds EventListFragment and position 1 holds
 * EventListFragment2, each with the title from getPageTitle. TabLayout.setupWithViewPager creates
 * the tabs from the adapter and keeps them in step with swipes.
 */
package br.usp.entreartes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The Eventos section: one tab with the events list and one with the post-graduate events.
 */
public class EventTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_tabs, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.event_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        viewPager.setAdapter(new EventPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.event_tabs);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    public static class EventPagerAdapter extends FragmentPagerAdapter {

        public EventPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, so a new instance each call is expected. Any position other than 0 gives the
            // second list.
            return position == 0 ? new EventListFragment() : new EventListFragment2();
        }

        @Override
        public int getCount() {
            // Must match the positions handled by getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Eventos" : "Pós-Graduação";
        }
    }
}
