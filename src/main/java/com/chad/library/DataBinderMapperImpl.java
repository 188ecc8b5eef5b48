package com.chad.library;

/**
 * Mapper of a module with no layouts of its own (generated per data-binding module).
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
