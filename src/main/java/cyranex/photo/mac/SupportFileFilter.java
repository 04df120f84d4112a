package cyranex.photo.mac;

import cyranex.photo.PhotoFilter;

/**
 * The folders and images that an album import takes.
 *
 */
class SupportFileFilter extends PhotoFilter {
}
