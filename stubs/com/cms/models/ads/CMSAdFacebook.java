/*
 * A small stand-in for the ad service's Facebook native ad (com.cms), written from the app's calls.
 */
package com.cms.models.ads;

public abstract class CMSAdFacebook extends CMSAd {
}
