package app.tracking

import mapcontract.MapDragListener

/** Told when the user starts moving a map screen's map by touch (a map engine's drag start). */
interface MapTouchListener : MapDragListener
