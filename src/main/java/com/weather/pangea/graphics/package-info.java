@ReturnValuesNonnull
@ParametersAreNonnullByDefault
package com.weather.pangea.graphics;

import javax.annotation.ParametersAreNonnullByDefault;
