package com.ixrarel.easycaseepc.manager;

import androidx.core.content.FileProvider;

/**
 * Empty subclass of FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
