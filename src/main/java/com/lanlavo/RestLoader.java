/*
 * Loads one RestScreen panel away from the calling thread. Mode 0 to 5 calls the show method for
 * the team, bag, storage, task, market or save panel, and any other mode loads nothing.
 */
package com.lanlavo;

class RestLoader extends Thread {
    private final int mode;
    final RestScreen owner;

    RestLoader(RestScreen screen, int value) {
        super();
        this.owner = screen;
        this.mode = value;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                owner.showTeamPanel();
                break;
            case 1:
                owner.showBagPanel();
                // The bag also refreshes the stats view, from the team view's selected row when
                // needsRefresh is set, else from row 0.
                if (TeamSelectView.needsRefresh) {
                    owner.showRow(TeamSelectView.selectedIndex);
                } else {
                    owner.showRow(0);
                }
                break;
            case 2:
                owner.showStoragePanel();
                break;
            case 3:
                owner.showTaskPanel();
                break;
            case 4:
                owner.showMarketPanel();
                break;
            case 5:
                owner.showSavePanel();
                break;
            default:
                break;
        }
        // Cleared for every mode, unknown ones included, so RestScreen.update can end its
        // fade-out.
        owner.loading = false;
    }
}
