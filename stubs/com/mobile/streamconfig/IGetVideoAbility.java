// Stand-in for the stream configuration SDK's callback IGetVideoAbility.
package com.mobile.streamconfig;

public interface IGetVideoAbility {
    String GetVideoAbilityImpl(int channel);
}
