/*
 * Groups four service id constants and collects them, in declaration order, in LIST_FEATURES.
 */
package com.selsavia.arch.licenseRegister;

public interface IFeature
{
   String SERVICE_HOT_ID = "HOT";

   String SERVICE_MFY_ID = "";

   String SERVICE_PROD_ID = "PROD";

   String SERVICE_POS_ID = "POS";

   String[] LIST_FEATURES =
      {SERVICE_HOT_ID, SERVICE_MFY_ID, SERVICE_PROD_ID, SERVICE_POS_ID};

}
