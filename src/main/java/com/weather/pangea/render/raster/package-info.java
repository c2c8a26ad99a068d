/**
 * Applies ParametersAndReturnsNonnull and Beta to this whole package.
 */
@ParametersAndReturnsNonnull
@Beta
package com.weather.pangea.render.raster;

import com.weather.pangea.annotations.Beta;
import com.weather.pangea.annotations.ParametersAndReturnsNonnull;
