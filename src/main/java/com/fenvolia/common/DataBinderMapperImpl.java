package com.fenvolia.common;

import androidx.databinding.d_2;

/**
 * Data-binding mapper of the common code: it binds no layouts of its own.
 */
public class DataBinderMapperImpl extends d_2 {
}
