/*
 * Posted by CompletionListener after playback ends or pauses. The last pending one resets the
 * stream to the saved volume and clears the saved value.
 */
package com.dortavan.intelliring.util;

class RestoreVolumeRunnable implements Runnable {
            final CompletionListener owner;
            private final int volume;

            RestoreVolumeRunnable(CompletionListener theOwner, int volume) {
                owner = theOwner;
                this.volume = volume;
            }

            public void run() {
                // Acts only when every acquire has been matched; two plays and one completion
                // leave the count at 1, so nothing changes yet.
                if (owner.pendingCount.decrementAndGet() == 0) {
                    if (owner.owner.audioManager
                            .getStreamVolume(owner.owner.streamType) != volume) {
                        owner.owner.audioManager.setStreamVolume(owner.owner.streamType, volume,
                                0);
                    }
                    owner.savedVolume = -1;
                }
            }
        }
