/*
 * Runnable that VideoBridge.onParsed posts to its handler. With showLevelView it shows the
 * parser's cached level; otherwise it shows the level choices and the current level. Either way it
 * then restarts the player, unless the bridge has been released.
 */
package com.brirenix.hanju.tv_library.media;

class LevelUpdateTask implements Runnable {
    final VideoBridge owner;
    final boolean showLevelView;
    LevelUpdateTask(VideoBridge owner, boolean showLevelView) {
        this.owner = owner;
        this.showLevelView = showLevelView;
    }

    @Override
    public void run() {
        if(showLevelView){
            owner.view.setLocalLevelView(owner.playlist.getCachedLevel());
        } else {
            owner.view.setChoices(owner.playlist.getLevelAvailability(),
                    owner.playlist.getLevel());
        }
        if(!owner.released){
            owner.restartPlayer();
        }
    }
}
