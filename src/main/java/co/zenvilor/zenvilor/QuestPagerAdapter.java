/*
 * Supplies QUEST_COUNT quest pages. Each page is a new QuestFragment given its position through
 * ZENVILOR_QUEST_ID, and the adapter records which fragment currently sits at each position.
 */
package co.zenvilor.zenvilor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

class QuestPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public QuestPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment;
        fragment = new QuestFragment();
        Bundle args = new Bundle();
        // Only the position is passed, and the fragment looks up its quest array from it.
        args.putInt("ZENVILOR_QUEST_ID", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem(), so the map records the instance actually used.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return QuestConstants.QUEST_COUNT;
    }
}
