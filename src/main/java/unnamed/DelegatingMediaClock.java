/*
 * Presents one position clock that reads either a built-in StandaloneClock or a delegate clock,
 * chosen by the useStandalone flag. Playback parameters go to the delegate first, and the value it
 * reports back is copied into the standalone clock, so the two agree whichever source is read.
 */
package unnamed;

public final class DelegatingMediaClock implements PositionClock {

  public final StandaloneClock standaloneClock;
  public final ClockOwner owner;
  public boolean useStandalone;
  public boolean skipSilence;
  public PositionClock delegateClock;
  public ClockSource secondaryClock;

  public DelegatingMediaClock(ClockOwner owner, Clock timeSource) {
    this.owner = owner;
    standaloneClock = new StandaloneClock(timeSource);
    useStandalone = true;
  }

  @Override
  public final void setPlaybackParameters(PlaybackSettings mediaClockPlaybackParams) {
    PositionClock clock = delegateClock;
    if (clock != null) {
      clock.setPlaybackParameters(mediaClockPlaybackParams);
      // The delegate may adjust the requested parameters, so its reported value, not the request,
      // is copied to the standalone clock.
      mediaClockPlaybackParams = this.delegateClock.getPlaybackParameters();
    }
    standaloneClock.setPlaybackParameters(mediaClockPlaybackParams);
  }

  @Override
  public final PlaybackSettings getPlaybackParameters() {
    PositionClock clock = delegateClock;
    return clock != null ? clock.getPlaybackParameters() : standaloneClock.playbackParameters;
  }

  @Override
  public final long getPositionUs() {
    PositionClock clock;
    if (useStandalone) {
      return standaloneClock.getPositionUs();
    }
    clock = delegateClock;
    // When useStandalone is false, delegateClock must be set; getClass() throws
    // NullPointerException otherwise.
    clock.getClass();
    return clock.getPositionUs();
  }

  @Override
  public final boolean isSkippingSilence() {
    PositionClock clock;
    boolean res;
    if (useStandalone) {
      standaloneClock.getClass();
      res = false;
    } else {
      clock = delegateClock;
      // Same precondition as getPositionUs: a null delegate throws here.
      clock.getClass();
      res = clock.isSkippingSilence();
    }
    return res;
  }
}
