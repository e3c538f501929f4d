# Stand-in for the Pro/INTRALINK toolkit's environment script (the datasource's EXEToolkitEnv):
# read by the stand-in programs of this folder. The commonspace they keep under the
# datasource's ILLIB path begins with the administrator account named here.
export JAVA="${JAVA:-java}"
export ILINK_ADMIN_USER="${ILINK_ADMIN_USER:-INTRALINK}"
export ILINK_ADMIN_PASSWORD="${ILINK_ADMIN_PASSWORD:-intralink}"
export ILINK_RELEASE_LEVELS="${ILINK_RELEASE_LEVELS:-Design,Review,Released}"
