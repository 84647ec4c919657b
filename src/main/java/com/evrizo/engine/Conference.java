package com.evrizo.engine;

/**
 * Java side of the native Conference.
 */
public class Conference {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Conference(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Conference obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Conference(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Conference() {
    this(enginesdkJNI.new_Conference(), true);
  }

  public String getId() {
    return enginesdkJNI.Conference_getId(swigCPtr, this);
  }

  public String getMeetId() {
    return enginesdkJNI.Conference_getMeetId(swigCPtr, this);
  }

  public String getName() {
    return enginesdkJNI.Conference_getName(swigCPtr, this);
  }

  public String getPincode() {
    return enginesdkJNI.Conference_getPincode(swigCPtr, this);
  }

  public Conference.Frequency getFrequency() {
    return Conference.Frequency.swigToEnum(enginesdkJNI.Conference_getFrequency(swigCPtr, this));
  }

  public long getReminderTimeout() {
    return enginesdkJNI.Conference_getReminderTimeout(swigCPtr, this);
  }

  public long getSMSTimeout() {
    return enginesdkJNI.Conference_getSMSTimeout(swigCPtr, this);
  }

  public String getStartTime() {
    return enginesdkJNI.Conference_getStartTime(swigCPtr, this);
  }

  public String getEndTime() {
    return enginesdkJNI.Conference_getEndTime(swigCPtr, this);
  }

  public String getTimezone() {
    return enginesdkJNI.Conference_getTimezone(swigCPtr, this);
  }

  public String getWebMeetAllowed() {
    return enginesdkJNI.Conference_getWebMeetAllowed(swigCPtr, this);
  }

  public String getBinderId() {
    return enginesdkJNI.Conference_getBinderId(swigCPtr, this);
  }

  public String getMeetingNote() {
    return enginesdkJNI.Conference_getMeetingNote(swigCPtr, this);
  }

  public Participants getParticipants() {
    long cPtr = enginesdkJNI.Conference_getParticipants(swigCPtr, this);
    return (cPtr == 0) ? null : new Participants(cPtr, true);
  }

  public DialInNumbers getDialInNumbers() {
    long cPtr = enginesdkJNI.Conference_getDialInNumbers(swigCPtr, this);
    return (cPtr == 0) ? null : new DialInNumbers(cPtr, true);
  }

  public Conference.Organizer getOrganizer() {
    long cPtr = enginesdkJNI.Conference_getOrganizer(swigCPtr, this);
    return (cPtr == 0) ? null : new Conference.Organizer(cPtr, true);
  }

  public void setId(String id) {
    enginesdkJNI.Conference_setId(swigCPtr, this, id);
  }

  public void setMeetId(String meetId) {
    enginesdkJNI.Conference_setMeetId(swigCPtr, this, meetId);
  }

  public void setName(String name) {
    enginesdkJNI.Conference_setName(swigCPtr, this, name);
  }

  public void setPincode(String pincode) {
    enginesdkJNI.Conference_setPincode(swigCPtr, this, pincode);
  }

  public void setFrequency(Conference.Frequency frequency) {
    enginesdkJNI.Conference_setFrequency(swigCPtr, this, frequency.swigValue());
  }

  public void setReminderTimeout(long reminderTimeout) {
    enginesdkJNI.Conference_setReminderTimeout(swigCPtr, this, reminderTimeout);
  }

  public void setSmsTimeout(long smsTimeout) {
    enginesdkJNI.Conference_setSmsTimeout(swigCPtr, this, smsTimeout);
  }

  public void setStartTime(String startTime) {
    enginesdkJNI.Conference_setStartTime(swigCPtr, this, startTime);
  }

  public void setEndTime(String endTime) {
    enginesdkJNI.Conference_setEndTime(swigCPtr, this, endTime);
  }

  public void setTimezone(String timezone) {
    enginesdkJNI.Conference_setTimezone(swigCPtr, this, timezone);
  }

  public void setWebMeetAllowed(String webMeetAllowed) {
    enginesdkJNI.Conference_setWebMeetAllowed(swigCPtr, this, webMeetAllowed);
  }

  public void setBinderId(String binderId) {
    enginesdkJNI.Conference_setBinderId(swigCPtr, this, binderId);
  }

  public void setMeetingNote(String meetingNote) {
    enginesdkJNI.Conference_setMeetingNote(swigCPtr, this, meetingNote);
  }

  public void setParticipants(Participants participants) {
    enginesdkJNI.Conference_setParticipants(swigCPtr, this, Participants.getCPtr(participants), participants);
  }

  public void setDialInNumbers(DialInNumbers dialInNumbers) {
    enginesdkJNI.Conference_setDialInNumbers(swigCPtr, this, DialInNumbers.getCPtr(dialInNumbers), dialInNumbers);
  }

  public void setOrganizer(Conference.Organizer organizer) {
    enginesdkJNI.Conference_setOrganizer(swigCPtr, this, Conference.Organizer.getCPtr(organizer), organizer);
  }

  public static class Organizer extends Conference.Participant {
    private transient long swigCPtr;

    protected Organizer(long cPtr, boolean cMemoryOwn) {
      super(enginesdkJNI.Conference_Organizer_SWIGUpcast(cPtr), cMemoryOwn);
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Organizer obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          enginesdkJNI.delete_Conference_Organizer(swigCPtr);
        }
        swigCPtr = 0;
      }
      super.delete();
    }

    public Organizer() {
      this(enginesdkJNI.new_Conference_Organizer(), true);
    }
  }

  public static class Participant {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Participant(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Participant obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          enginesdkJNI.delete_Conference_Participant(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public Participant() {
      this(enginesdkJNI.new_Conference_Participant(), true);
    }

    public String getId() {
      return enginesdkJNI.Conference_Participant_getId(swigCPtr, this);
    }

    public String getFirstName() {
      return enginesdkJNI.Conference_Participant_getFirstName(swigCPtr, this);
    }

    public String getLastName() {
      return enginesdkJNI.Conference_Participant_getLastName(swigCPtr, this);
    }

    public String getEmail() {
      return enginesdkJNI.Conference_Participant_getEmail(swigCPtr, this);
    }

    public String getBusinessPhone() {
      return enginesdkJNI.Conference_Participant_getBusinessPhone(swigCPtr, this);
    }

    public String getMobilePhone() {
      return enginesdkJNI.Conference_Participant_getMobilePhone(swigCPtr, this);
    }

    public void setId(String id) {
      enginesdkJNI.Conference_Participant_setId(swigCPtr, this, id);
    }

    public void setFirstName(String firstName) {
      enginesdkJNI.Conference_Participant_setFirstName(swigCPtr, this, firstName);
    }

    public void setLastName(String lastName) {
      enginesdkJNI.Conference_Participant_setLastName(swigCPtr, this, lastName);
    }

    public void setEmail(String email) {
      enginesdkJNI.Conference_Participant_setEmail(swigCPtr, this, email);
    }

    public void setBusinessPhone(String businessPhone) {
      enginesdkJNI.Conference_Participant_setBusinessPhone(swigCPtr, this, businessPhone);
    }

    public void setMobilePhone(String mobilePhone) {
      enginesdkJNI.Conference_Participant_setMobilePhone(swigCPtr, this, mobilePhone);
    }
  }

  public enum Frequency {
    Never,
    Daily,
    Weekly,
    Biweekly,
    Monthly;

    public final int swigValue() {
      return swigValue;
    }

    public static Frequency swigToEnum(int swigValue) {
      Frequency[] swigValues = Frequency.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Frequency swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Frequency.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Frequency() {
      this.swigValue = SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }
}
