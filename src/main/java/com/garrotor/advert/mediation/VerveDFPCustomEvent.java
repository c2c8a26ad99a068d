package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.garrotor.advert.Category;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;
import com.garrotor.advert.internal.LocationUtil;

/**
 * Custom event adapter of the library.
 * 
 * The DFPExtras' Category parameter is required, if it is not set, it will be defaulted to Category.NEWS_AND_INFORMATION.
 */
@Keep
class VerveDFPCustomEvent
{
	/**
	 * Some of our calls expect Contexts that are also instances of an Activity.
	 * This method validates the passed Context.
	 * 
	 * @param context the Context to be validated
	 * @throws IllegalArgumentException if the context is not an Activity type
	 */
	protected void validateActivity(final Context context)
	{
		// Unlike the MoPub banner check, this throws instead of returning false.
		boolean isActivity = context instanceof Activity;
		if(!isActivity)
			throw new IllegalArgumentException("The PublisherAdView must use the context of the Activity!");
	}
	
	/**
	 * Try to parse the passed extras as Verve SDK specific extras.
	 * If these extras are not available, a new DFPExtras is returned.
	 * If the Category parameter is not set, it defaults to Category.NEWS_AND_INFORMATION.
	 * 
	 * @param context the Context of the Ad View, to be used for resource bundle lookup
	 * @param adapterName the name of the adapter for logging purposes
	 * @param isRefresh whether the ad request comes from a refresh; if so, missing extras are not logged
	 * @param extras the extras passed by DFP
	 * @return the parsed DFPExtras or a new DFPExtras object if none were found
	 */
	protected DFPExtras getAndValidateExtras(final Context context, final String adapterName, final boolean isRefresh, final Bundle extras)
	{
		DFPExtras verveExtras = null;
		//try to parse Verve SDK specific extras
		if(extras != null)
		{
			// The class loader must be set before getParcelable, or the Bundle may fail to find
			// the DFPExtras class when unmarshalling.
			extras.setClassLoader(DFPExtras.class.getClassLoader());
			// The extras are only found if they were stored under exactly this key.
			verveExtras = extras.getParcelable("Verve Ad Network");
		}
		
		//if no Verve SDK specific extras were found, add a new DFPExtras object so that we can add the category
		if(verveExtras == null)
		{
			//if the method is invoked because of an ad refresh, don't inform the user
			if(!isRefresh)
				Logger.info(context.getString(R.string.info_mediation_extrasVerveMissing, adapterName));
			verveExtras = new DFPExtras();
		}
		// The default is applied both to extras found in the Bundle and to the new object. This
		// log is written even on refresh.
		if(verveExtras.getCategory() == null)
		{
			verveExtras.setCategory(Category.NEWS_AND_INFORMATION);
			Logger.info(context.getString(R.string.info_mediation_categoryNotSet, adapterName));
		}
		
		return verveExtras;
	}
	
	/**
	 * Validate the partner keyword, if this is not acceptable, assemble it from currently known information.
	 * If after that the partnerKeyword is still not acceptable, return null.
	 * 
	 * @param context the Context of the Ad View, to be used for resource bundle lookup
	 * @param adapterName the name of the adapter for logging purposes
	 * @param partnerKeyword the partner keyword we are validating, may be empty
	 * @param verveExtras the DFPExtras of the ad request
	 * @return the validated keywords or null if the partner keyword can't be validated
	 */
	protected String getAndValidatePartnerKeyword(final Context context, final String adapterName, String partnerKeyword, final DFPExtras verveExtras)
	{
		//assemble the partner keyword if needed
		if(TextUtils.isEmpty(partnerKeyword))
		{
			Logger.info(context.getString(R.string.info_dfp_partnerKeywordEmpty, adapterName));
			// The keyword is built only when the passed one is null or empty. A non-empty keyword
			// is returned unchanged.
			partnerKeyword = LocationUtil.buildPartnerKeyword(context, adapterName, verveExtras);
		}
		
		//empty keyword check
		if(TextUtils.isEmpty(partnerKeyword))
			partnerKeyword = null;
		
		return partnerKeyword;
	}
}
