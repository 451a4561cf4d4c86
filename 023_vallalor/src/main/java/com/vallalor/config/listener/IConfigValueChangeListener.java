package com.vallalor.config.listener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told when a config value changes in its source.
 */
public interface IConfigValueChangeListener {
    void onValueChange(@NotNull String key, @Nullable Object oldValue, @Nullable Object newValue);
}
