/*
 * Endpoint kinds a join can ring; ConferenceServiceImpl maps each to the engine's same-named
 * constant.
 */
package com.evrizo.engine.sdk.conference;

public enum AnswerPlace {
    AnswerPlaceAll,
    AnswerPlaceMobile,
    AnswerPlaceSoftphone,
    AnswerPlaceDesktop,
    AnswerPlaceFxs,
    AnswerPlaceExternalPbx,
    AnswerPlaceUnknown,
    AnswerPlaceFax;
}
