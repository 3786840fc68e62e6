package com.fenvolia.reactive;

import androidx.databinding.d_2;

/**
 * Data-binding mapper of the reactive code: it binds no layouts of its own.
 */
public class DataBinderMapperImpl extends d_2 {
}
