/*
 * Gives each screen that extends it the shared options menu. Settings opens SettingsActivity,
 * while Info and Manual both open TextShowActivity with a title, a body text and two flag extras.
 * Info fills R.string.Info with the app's version name, which it reads from the package manager.
 */
package co.zenvilor.zenvilor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class MenuActivity extends FragmentActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.app_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menuSettings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                result = true;
                break;
            case R.id.menuInfo:
                // These are fallbacks for a failed package lookup. If the lookup fails, the Info
                // screen still opens and shows "Access Error!" as the version.
                Integer versionCode = 0;
                String versionName = "Access Error!";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                    versionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.i("HYL_VersionCode", versionCode.toString());
                Intent textIntent = new Intent(this, TextShowActivity.class);
                textIntent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", getString(R.string.menuInfo));
                textIntent.putExtra("ZENVILOR_TEXT_SHOW_TEXT",
                        getString(R.string.Info, versionName, "None"));
                // These are flags that TextShowActivity reads. The manual entry below passes the
                // same pair.
                textIntent.putExtra("ZENVILOR_DONT_SHOW_OPTIONS_MENU", true);
                textIntent.putExtra("ZENVILOR_GRAVITY_LEFT", true);
                startActivity(textIntent);
                result = true;
                break;
            case R.id.menuManual:
                Intent manualIntent = new Intent(this, TextShowActivity.class);
                manualIntent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", getString(R.string.menuManual));
                manualIntent.putExtra("ZENVILOR_TEXT_SHOW_TEXT", getString(R.string.Manual));
                manualIntent.putExtra("ZENVILOR_DONT_SHOW_OPTIONS_MENU", true);
                manualIntent.putExtra("ZENVILOR_GRAVITY_LEFT", true);
                startActivity(manualIntent);
                result = true;
                break;
            default:
                // Unhandled items fall through to the superclass, and its result is returned
                // unchanged.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
