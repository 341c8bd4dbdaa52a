package com.ixrarel.easycaseepc.constants;

import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldType;
import com.ixrarel.commons.pojo.share.DateUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.fragment.AboutFragment;
import com.ixrarel.easycaseepc.fragment.AddonsConfigFragment;
import com.ixrarel.easycaseepc.fragment.AddonsFragment;
import com.ixrarel.easycaseepc.fragment.AskAccountFragment;
import com.ixrarel.easycaseepc.fragment.LoginFragment;
import com.ixrarel.easycaseepc.fragment.MultisendFragment;
import com.ixrarel.easycaseepc.fragment.ScenariosFragment;
import com.ixrarel.easycaseepc.fragment.SettingsFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class AppConstants {

    /**
     * Day of the device clock, part of the ACRA key.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Field types that receive codes from the readers.
     */
    public static final Collection<EScenarioFieldType> SCANNING_FIELD_TYPES = Arrays.asList(
            EScenarioFieldType.SCANNING_GS1, EScenarioFieldType.SCANNING_OTHER,
            EScenarioFieldType.SCANNING_MODEL, EScenarioFieldType.QUANTITY);

    /**
     * Event times, as the web service reads them (ISO 8601).
     */
    public static class DateFormats {
        public static String format(Date date) {
            return DateUtils.formatDate(date);
        }
    }

    /**
     * The screens of MainActivity: drawer item (null when not in the drawer), fragment, and the
     * toolbar buttons it shows (MainActivity.navigateTo hides the others).
     */
    public enum Screen {
        SCENARIO(R.id.nav_scenarios, ScenariosFragment.class, R.id.refresh),
        // What MainActivity opens when it has scenarios.
        DEFAULT(R.id.nav_scenarios, ScenariosFragment.class, R.id.refresh),
        WAITING_EVENTS(R.id.nav_waitsend, MultisendFragment.class, R.id.validate),
        SETTINGS(R.id.nav_settings, SettingsFragment.class, R.id.validate, R.id.btnResetConfig),
        ADDONS(R.id.nav_addons, AddonsFragment.class),
        ABOUT(R.id.nav_about, AboutFragment.class),
        ADDONS_CONFIG(null, AddonsConfigFragment.class),
        LOGIN(null, LoginFragment.class, R.id.btnDots),
        ASK_ACCOUNT(null, AskAccountFragment.class, R.id.validate),
        // After an account request the user waits for the credentials mail, then logs in.
        CHECK_EMAIL(null, LoginFragment.class, R.id.btnDots);

        private final Integer menuId;
        private final Class<?> fragmentClass;
        private final int[] viewIds;

        Screen(Integer menuId, Class<?> fragmentClass, int... viewIds) {
            this.menuId = menuId;
            this.fragmentClass = fragmentClass;
            this.viewIds = viewIds;
        }

        public Integer getMenuId() {
            return menuId;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }

        public int[] getViewIds() {
            return viewIds;
        }
    }
}
