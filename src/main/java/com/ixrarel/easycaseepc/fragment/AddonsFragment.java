/*
 * Lists the dynamic scanner modules with a checkbox each and records ticks, compared with the
 * currently enabled set, as pending installs or uninstalls. Pressing the apply button carries
 * those changes out. installedModules, toInstall and toUninstall are shared by the fragment and
 * its inner adapter: the adapter reads them to draw each row and writes the pending sets when a
 * box is toggled. Applying disables the pending uninstalls first, then enables the pending
 * installs asynchronously behind a progress dialog. Afterwards both sets are cleared and the
 * enabled set is reloaded. Installed rows also get a settings icon that hands the module to the
 * configuration screen.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader;
import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader.ScannerModule;
import com.ixrarel.commons.android.support.MessageUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.ScanStateHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddonsFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = DebugTag.buildTag(AddonsFragment.class);

    private List<ScannerModule> modules;
    /**
     * Modules enabled as of the last load. Whether a row counts as installed depends on membership
     * here, which is why it is reloaded after each apply.
     */
    private Set<ScannerModule> installedModules;
    /**
     * Pending changes relative to installedModules. The toggle logic only puts uninstalled modules
     * in toInstall and installed modules in toUninstall.
     */
    private Set<ScannerModule> toInstall = new HashSet<>();
    private Set<ScannerModule> toUninstall = new HashSet<>();
    private View rootView;
    AddonsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_addons, container, false);
        // Both sets are recreated on every view creation, so ticks left pending in an earlier view
        // are dropped.
        toInstall = new HashSet<>();
        toUninstall = new HashSet<>();
        ListView listView = rootView.findViewById(R.id.lvAddons);
        // Only modules whose isDynamic is true are offered. The order of this list gives the row
        // positions.
        modules = com.annimon.stream.Stream.of(ScannerModule.values()).filter(ScannerModule::isDynamic).toList();
        listView.setAdapter(adapter = new AddonsAdapter());
        installedModules = ScannerModuleLoader.getEnabledModules(getActivity());

        rootView.findViewById(R.id.btnApply).setOnClickListener(this::onApplyClicked);
        // Both sets are empty at this point, so the apply button starts hidden.
        refreshApplyButton();
        return rootView;
    }

    private void onApplyClicked(View view) {
        installModules();
    }

    private void installModules() {
        // The install callback and the dialogs need a live activity, so nothing is applied after
        // the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        Log.d(TAG, "installModules: uninstall: "+ toUninstall);
        Log.d(TAG, "installModules: install: "+ toInstall);
        // Disabling comes first and is called directly. Enabling is asynchronous, with its result
        // delivered to onInstallFinished.
        if (toUninstall.size() > 0) {
            ScannerModuleLoader.disableModules(getActivity(), toUninstall);
        }
        if (toInstall.size() > 0) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.loading));
            progressDialog.setMessage(getString(R.string.progress_dialog_core));
            // The dialog cannot be cancelled by the user. It is dismissed only in
            // onInstallFinished.
            progressDialog.setCancelable(false);
            progressDialog.show();
            ScannerModuleLoader.enableModules(getActivity(), toInstall, (success, list, e) -> {
                onInstallFinished(progressDialog, success, list, e);
            });
        } else {
            // With nothing to install, the state is refreshed at once, the same way
            // onInstallFinished does it after an install.
            MessageUtils.show(getActivity(), "Done");
            toInstall.clear();
            toUninstall.clear();
            installedModules = ScannerModuleLoader.getEnabledModules(getActivity());
            adapter.notifyDataSetChanged();
            refreshApplyButton();
        }
    }

    private void onInstallFinished(ProgressDialog progressDialog, boolean success, List list, Exception e) {
        progressDialog.dismiss();
        // Pending sets are cleared and the enabled set is reloaded even when installation failed,
        // so the rows show whatever is actually enabled now.
        toInstall.clear();
        toUninstall.clear();
        installedModules = ScannerModuleLoader.getEnabledModules(getActivity());
        adapter.notifyDataSetChanged();
        refreshApplyButton();
        if (success) {
            MessageUtils.show(getActivity(), getString(R.string.addons_installed));
            // SplitCompat.install on the activity makes code and resources from newly installed
            // split modules available to it.
            com.google.android.play.core.splitcompat.SplitCompat.install(getActivity());
        } else MessageUtils.show(getActivity(), "Installation failed. " + (e != null ? e.getMessage() : ""));
    }

    private void refreshApplyButton() {
        Log.d(TAG, "refreshAction: toInstall " + toInstall);
        Log.d(TAG, "refreshAction: toUninstall " + toUninstall);
        // The button shows when any change is pending. For example, one install and zero
        // uninstalls give 1, which makes it visible.
        rootView.findViewById(R.id.btnApply).setVisibility(toInstall.size() + toUninstall.size() > 0 ? View.VISIBLE : View.GONE);
    }

    class AddonsAdapter extends ArrayAdapter<ScannerModule> {


        public AddonsAdapter() {
            // The adapter is built without an item list, so ArrayAdapter alone would report zero
            // rows. getCount and getView therefore read modules instead.
            super(AddonsFragment.this.requireActivity(), R.layout.list_addons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScannerModule module = modules.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_addons, null, false);
            }
            // The installed flag is captured for this bind and passed to the toggle handler. A new
            // bind reads it again from installedModules.
            boolean wasInstalled = installedModules.contains(module);
            ((TextView) convertView.findViewById(R.id.tvAddonsLabel)).setText(AppUtils.getStringByName(getActivity(), module.getModuleName() + "_label"));
            ((TextView) convertView.findViewById(R.id.tvAddonsDesc)).setText(AppUtils.getStringByName(getActivity(), module.getModuleName() + "_desc"));
            if (wasInstalled) {
                convertView.findViewById(R.id.ivConf).setVisibility(View.VISIBLE);
                // Only installed modules can be configured. Uninstalled rows keep the icon's space
                // but hide it.
                convertView.findViewById(R.id.ivConf).setOnClickListener(v -> openConfig(module, v));
            } else {
                convertView.findViewById(R.id.ivConf).setVisibility(View.INVISIBLE);
            }
            AppCompatCheckBox check = convertView.findViewById(R.id.check);
            // Detaching the listener first keeps setChecked on a recycled row from firing the
            // previous row's listener and recording a false change. A row bound again (the list is
            // resized when the apply button shows) keeps its pending change ticked.
            check.setOnCheckedChangeListener(null);
            // An installed module shows ticked unless it is pending uninstall. An uninstalled one
            // shows ticked only if it is pending install.
            check.setChecked(wasInstalled ? !toUninstall.contains(module) : toInstall.contains(module));
            check.setOnCheckedChangeListener((compoundButton, isChecked) -> onInstallToggle(wasInstalled, module, compoundButton, isChecked));
            return convertView;
        }

        private void openConfig(ScannerModule module, View view) {
            // AddonsConfigFragment reads this module back from ScanStateHolder when its view is
            // created.
            ScanStateHolder.getInstance().setScannerModule(module);
            ((MainActivity) getActivity()).navigateTo(AppConstants.Screen.ADDONS_CONFIG);
        }

        private void onInstallToggle(boolean wasInstalled, ScannerModule module, CompoundButton compoundButton, boolean isChecked) {
            // Toggling back cancels a change. For an installed module, unticking adds it to
            // toUninstall and ticking again removes it, leaving both sets as they were.
            if (wasInstalled) {
                if (!isChecked) {
                    toUninstall.add(module);
                } else {
                    toUninstall.remove(module);
                }
            } else {
                if (isChecked) {
                    toInstall.add(module);
                } else {
                    toInstall.remove(module);
                }
            }
            refreshApplyButton();

        }

        @Override
        public int getCount() {
            // The count comes from modules rather than the adapter's own, empty item list.
            return modules.size();
        }
    }
}
