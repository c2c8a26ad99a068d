/**
 * Parameters and return values in this package default to non-null.
 */
@ParametersAndReturnsNonnull
package com.weather.pangea.render.tile;

import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
