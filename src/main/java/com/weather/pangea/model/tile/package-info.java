/**
 * Applies ParametersAndReturnsNonnull to the whole package, covering every class declared in it.
 */
@ParametersAndReturnsNonnull
package com.weather.pangea.model.tile;

import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
