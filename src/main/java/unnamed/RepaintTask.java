/*
 * Animates loading on its own thread while GameCanvas.loading is set, repainting about every 70
 * ms. The timeout clears the flag, so the loop ends after opening screen 1 in state 3.
 */
package unnamed;

final class RepaintTask implements Runnable {
    private long startTime;
    private final GameCanvas owner;

    RepaintTask(GameCanvas owner) {
        this.owner = owner;
        this.startTime = System.currentTimeMillis();
    }

    public final void run() {
        while(GameCanvas.loading) {
            // The width grows by 5 each tick and wraps to 15 once past 655, reinitialising the
            // dialog each time it wraps.
            if(this.owner.layoutWidth > 655) {
                this.owner.layoutWidth = 15;
                GameCanvas.initDialog(this.owner);
            } else {
                this.owner.layoutWidth += 5;
            }

            this.owner.repaint();
            this.owner.serviceRepaints();
            // give up after one minute
            if(System.currentTimeMillis() - this.startTime >= 60000L) {
                GameCanvas.loading = false;
                VersionScreen screen;
                (screen = (VersionScreen)UiManager.getInstance().openScreen(1)).setState(3);
            }

            try {
                Thread.sleep(70L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
