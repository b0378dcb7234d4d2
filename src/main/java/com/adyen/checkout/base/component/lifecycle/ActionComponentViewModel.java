/*
 * Abstract AndroidViewModel base for action components: it keeps the configuration passed at
 * construction and hands it back unchanged from getConfiguration, so subclasses share one
 * lifecycle-scoped holder.
 */
package com.adyen.checkout.base.component.lifecycle;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.adyen.checkout.base.ActionComponent;
import com.adyen.checkout.base.component.Configuration;

/**
 * ViewModel base class for Action components.
 */
public abstract class ActionComponentViewModel<ConfigurationT extends Configuration> extends AndroidViewModel implements ActionComponent<ConfigurationT> {

    /**
     * Set once in the constructor and never reassigned afterwards.
     */
    private final ConfigurationT mConfiguration;

    public ActionComponentViewModel(Application application, ConfigurationT configuration) {
        super(application);
        mConfiguration = configuration;
    }

    @Override
    public ConfigurationT getConfiguration() {
        return mConfiguration;
    }
}
