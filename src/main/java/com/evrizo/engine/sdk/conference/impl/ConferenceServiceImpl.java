/*
 * Implements the SDK conference service on top of the engine's conference service. Each call wraps
 * the caller's completion in a DefaultAsyncTransaction and builds an engine listener that reports
 * into that transaction. It then gives the transaction an AsyncExecution whose execute makes the
 * engine call. Conferences are marshaled and answer places mapped inside execute, so that work
 * happens only when the transaction runs it. Results come back through the listener, which
 * unmarshals conferences or turns result codes into exceptions.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceService;

import java.util.List;

public class ConferenceServiceImpl implements ConferenceService {
    /**
     * The engine service that every call goes through; set once in the constructor.
     */
    private com.evrizo.engine.ConferenceService service;

    public ConferenceServiceImpl(final com.evrizo.engine.ConferenceService service) {
        this.service = service;
    }

    @Override
    public AsyncTransaction<com.evrizo.engine.sdk.conference.Conference> createConference(final com.evrizo.engine.sdk.conference.Conference conference, final AsyncCompletion<com.evrizo.engine.sdk.conference.Conference> completion) {
        // The listener reports into the transaction, so both exist before the engine call is made.
        DefaultAsyncTransaction<com.evrizo.engine.sdk.conference.Conference> transaction = new DefaultAsyncTransaction<>(completion);
        ConferenceAsyncCompletion listener = new ConferenceAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<com.evrizo.engine.sdk.conference.Conference>() {
            @Override
            public Object execute() {
                // The engine call's return value goes back to the transaction's execute; the
                // conference itself arrives later through the listener.
                return service.createConference(ConferenceMarshaller.marshal(conference), listener);
            }
        });
    }

    @Override
    public AsyncTransaction<Void> deleteConference(final String id, final AsyncCompletion<Void> completion) {
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        // Operations with no result value report through VoidAsyncCompletion.
        VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.deleteConference(id, listener);
            }
        });
    }

    @Override 
    public AsyncTransaction<Conference> getConference(final String id, final AsyncCompletion<Conference> completion) {
        DefaultAsyncTransaction<Conference> transaction = new DefaultAsyncTransaction<>(completion);
        // The same listener type as create; it unmarshals the fetched conference on success.
        ConferenceAsyncCompletion listener = new ConferenceAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Conference>() {
            @Override
            public Object execute() {
                return service.getConference(id, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<List<com.evrizo.engine.sdk.conference.Conference>> getConferences(final AsyncCompletion<List<com.evrizo.engine.sdk.conference.Conference>> completion) {
        DefaultAsyncTransaction<List<com.evrizo.engine.sdk.conference.Conference>> transaction = new DefaultAsyncTransaction<>(completion);
        // Lists use ConferencesAsyncCompletion, which reports a list of SDK conferences.
        ConferencesAsyncCompletion listener = new ConferencesAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<List<com.evrizo.engine.sdk.conference.Conference>>() {
            @Override
            public Object execute() {
                return service.getConferences(listener);
            }
        });
    }

    @Override
    public AsyncTransaction joinConference(final String id, final AnswerPlace answerPlace, final AsyncCompletion<Void> completion) {
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                com.evrizo.engine.AnswerPlace place;
                // Maps by name. All eight SDK constants are listed, so the default is reached only
                // by constants added later, and those fall back to Unknown.
                switch (answerPlace) {
                    case AnswerPlaceAll:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceAll;
                        break;
                    case AnswerPlaceDesktop:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceDesktop;
                        break;
                    case AnswerPlaceExternalPbx:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceExternalPbx;
                        break;
                    case AnswerPlaceFax:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceFax;
                        break;
                    case AnswerPlaceFxs:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceFxs;
                        break;
                    case AnswerPlaceMobile:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceMobile;
                        break;
                    case AnswerPlaceSoftphone:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceSoftphone;
                        break;
                    case AnswerPlaceUnknown:
                        place = com.evrizo.engine.AnswerPlace.AnswerPlaceUnknown;
                        break;
                        default:
                            place = com.evrizo.engine.AnswerPlace.AnswerPlaceUnknown;
                }

                // The engine rings the mapped answer place; the outcome arrives through the Void
                // listener.
                return service.joinConference(id, place, listener);
            }
        });
    }

    @Override
    public AsyncTransaction<com.evrizo.engine.sdk.conference.Conference> updateConference(final com.evrizo.engine.sdk.conference.Conference conference, final AsyncCompletion<Conference> completion) {
        DefaultAsyncTransaction<Conference> transaction = new DefaultAsyncTransaction<>(completion);
        ConferenceAsyncCompletion listener = new ConferenceAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Conference>() {
            @Override
            public Object execute() {
                // Marshals the whole conference, so the engine receives every field, including
                // empty strings for times that are not set.
                return service.updateConference(ConferenceMarshaller.marshal(conference), listener);
            }
        });
    }

    @Override
    public AsyncTransaction joinConference(final String id, final String phone, final AsyncCompletion<Void> completion) {
        DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<>(completion);
        VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                // This overload passes the phone number string through unchanged instead of an
                // answer place.
                return service.joinConference(id, phone, listener);
            }
        });
    }
}
