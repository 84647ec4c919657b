/*
 * Asynchronous conference operations. Each method takes an AsyncCompletion that receives the
 * outcome and returns an AsyncTransaction handle for the pending call. Delete and both joins
 * report Void. Joining comes in two forms: one rings an answer place, the other rings a phone
 * number given as a string.
 */
package com.evrizo.engine.sdk.conference;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.List;

public interface ConferenceService {
    AsyncTransaction<Conference> createConference(Conference conference, AsyncCompletion<Conference> completion);
    AsyncTransaction<Void> deleteConference(String id, AsyncCompletion<Void> completion);
    AsyncTransaction<Conference> getConference(String id, AsyncCompletion<Conference> completion);
    AsyncTransaction<List<Conference>> getConferences(AsyncCompletion<List<Conference>> completion);
    AsyncTransaction joinConference(String id, AnswerPlace answerPlace, AsyncCompletion<Void> completion);
    AsyncTransaction<Conference> updateConference(Conference conference, AsyncCompletion<Conference> completion);
    AsyncTransaction joinConference(String id, String phone, AsyncCompletion<Void> completion);
}
