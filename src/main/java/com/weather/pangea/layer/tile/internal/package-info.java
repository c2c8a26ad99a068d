/**
 * Makes every parameter and return value in this package non-null by default.
 */
@ParametersAndReturnsNonnull
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
