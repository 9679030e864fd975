package com.fenvonor.log;

/**
 *  Constants for enhanced log output of jivex
 *  Additionally, separator used by jivex for enhanced output must be 
 *  defined here 
 *  
 */
public interface EnhancedClientAccessLogConstants {

  /**
   * The layout splits messages at the first occurrence of this exact marker, so changing it
   * changes which lines are split.
   */
  final static public String ECAL_SEPARATOR = "<ENHANCED_CLIENT_ACCESS_LOG>";
  
  // Constants used by jivex, do not change
  //
  final static public String ECAL_LOGIN = "user.login";
  final static public String ECAL_USERNAME = "user.fullname";
  final static public String ECAL_ACTION = "action";
  final static public String ECAL_INSTANCE_TYPE = "instanceType";
  final static public String ECAL_AETITLE = "aetitle";
  final static public String ECAL_PATIENT_ID = "patient.id";
  final static public String ECAL_PATIENT_NAME = "patient.name";
  final static public String ECAL_STUDY_UID = "study.uid";
  final static public String ECAL_ACCESSION = "accessionNumber";
  final static public String ECAL_DESCRIPTION = "description";
  //
  // End constants used by jivex

  
}
