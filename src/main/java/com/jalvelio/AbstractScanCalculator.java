/*
 * Computes one total result over the selected parts of every listed volume. It scans volumes in
 * parallel, but never two at once that share a device. calculate() maps selection roots to mount
 * points, groups them by volume, and builds one VolumeMountsCalculation per volume around a fresh
 * accumulator. Each calculation is submitted only when all its devices are free, and each finished
 * volume frees its devices and has its result folded into the total through addVolumeResult. A
 * ProgressTracker, replaced on each run, exposes progress to other threads through getProgress().
 */
package com.jalvelio;

import com.jalvelio.check.VolumeCheck;
import com.jalvelio.common.TreePath;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.disk.TreeEntrySystem;
import com.jalvelio.scan.DecomposedTreePath;
import com.jalvelio.scan.Device;
import com.jalvelio.scan.TreePathDecomposer;
import com.jalvelio.scan.Volume;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionEntryBooleanResultVisitor;
import com.jalvelio.selection.InclusionEntryVisitor;
import com.jalvelio.selection.InclusionItem;
import com.jalvelio.selection.InclusionNode;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.selection.SelectionNode;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractScanCalculator<P, R, A extends ProgressAccumulator<P, R>> {
    private static final Logger log = LoggerFactory.getLogger(AbstractScanCalculator.class);

    /**
     * Used only as a prefix in log lines and in the failure message.
     */
    private final String name;
    protected final SelectionModel selectionModel;
    protected final StorageSystem storageSystem;
    private final VolumeCheck volumeChecks;
    /**
     * Upper bound on worker threads; the pool is also capped by the number of distinct devices and
     * never drops below one.
     */
    private final int maximumConcurrentScans;
    /**
     * Reported as the single PENDING entry by getProgress() before any calculation has installed a
     * tracker.
     */
    private final P emptyProgress;
    /**
     * Returned when there are no inclusion roots or a volume check is fatal, and used as the seed
     * that each volume's result is folded into.
     */
    private final R emptyResult;
    /**
     * Volatile because calculate() replaces it on its own thread while getProgress() may read it
     * from another; null until the first calculate().
     */
    private volatile ProgressTracker<P> tracker;

    public AbstractScanCalculator(String name, P emptyProgress, R emptyResult, SelectionModel selectionModel, StorageSystem storageSystem, VolumeCheck volumeChecks, int maximumConcurrentScans) {
        this.name = name;
        this.emptyProgress = emptyProgress;
        this.emptyResult = emptyResult;
        this.selectionModel = selectionModel;
        this.storageSystem = storageSystem;
        this.volumeChecks = volumeChecks;
        this.maximumConcurrentScans = maximumConcurrentScans;
    }

    /**
     * Called once per volume; every mount point visitor of that volume shares the returned
     * accumulator, and that same object goes to the tracker and yields the volume's result.
     */
    protected abstract A createAccumulator();

    /**
     * Called once per mount point that holds selection roots; only the given accumulator's
     * toResult() is read afterwards, so the visitor's work counts only if it lands there.
     */
    protected abstract InclusionEntryVisitor createMountPointInclusionVisitor(TreePath mountPoint, TreeEntrySystem entrySystem, SelectionModel selectionModel, A accumulator);

    /**
     * Called only on the calculate() thread, in completion order, which can differ from run to
     * run.
     */
    protected abstract R addVolumeResult(R result, R volumeResult);

    /**
     * Keeps the map's volume order and binds each mount point's visitor to the entry system that
     * storageSystem gives for that volume and mount point.
     */
    private Map<Volume, VolumeMountsCalculation<P, R>> createVolumeMountsCalculations(Map<Volume, Collection<MountPointInclusionRoots>> volumeMountPointRoots) {
        final Map<Volume, VolumeMountsCalculation<P, R>> calculations = Maps.newLinkedHashMap();
        for (final Map.Entry<Volume, Collection<MountPointInclusionRoots>> entry : volumeMountPointRoots.entrySet()) {
            final Volume volume = entry.getKey();
            final A accumulator = createAccumulator();
            final Map<MountPointInclusionRoots, InclusionEntryVisitor> mountPointCalculations = Maps.newLinkedHashMap();
            for (final MountPointInclusionRoots mount : entry.getValue()) {
                final TreeEntrySystem entrySystem = storageSystem.getVolumeEntrySystem(volume, mount.getMountPoint());
                final InclusionEntryVisitor mountPointSizeCalculation = createMountPointInclusionVisitor(mount.getMountPoint(), entrySystem, selectionModel, accumulator);
                mountPointCalculations.put(mount, mountPointSizeCalculation);
            }
            final VolumeMountsCalculation<P, R> calculation = new VolumeMountsCalculation<P, R>(volume, accumulator, mountPointCalculations);
            calculations.put(volume, calculation);
        }
        return calculations;
    }

    /**
     * Until calculate() has installed a tracker, there is nothing to report per volume, so a
     * single placeholder entry stands in.
     */
    public Iterable<ProgressWithStatus<P>> getProgress() {
        if (tracker == null) {
            return Arrays.asList(new ProgressWithStatus<P>(ProgressWithStatus.Status.PENDING, emptyProgress));
        } else {
            return tracker.getProgress();
        }
    }

    /**
     * Roots the decomposer cannot place are logged and dropped. The volume stored for a mount
     * point comes from the first root seen for it, and the returned order follows the HashMap, not
     * the input.
     */
    private Iterable<MountPointInclusionRoots> groupRootsByMountPoint(Iterable<Volume> volumes, Iterable<InclusionEntry> roots) {
        final Map<TreePath, MountPointInclusionRoots> rootsGroupedByMountPoint = new HashMap<>();
        final TreePathDecomposer decomposer = new TreePathDecomposer(storageSystem.getTreePathFactory(), volumes);
        for (final InclusionEntry root : roots) {
            final Optional<DecomposedTreePath> pathOptional = decomposer.find(root.getPath());
            if (!pathOptional.isPresent()) {
                log.warn("Could not find selection root {}.", root.getPath());
                continue;
            }
            final DecomposedTreePath path = pathOptional.get();
            final TreePath mountPoint = path.getMountPoint();
            final MountPointInclusionRoots mountRoots;
            if (rootsGroupedByMountPoint.containsKey(mountPoint)) {
                mountRoots = rootsGroupedByMountPoint.get(mountPoint);
            } else {
                mountRoots = new MountPointInclusionRoots(path.getMountPoint(), path.getVolume(), Lists.<InclusionEntry>newArrayList());
            }
            mountRoots.getRoots().add(root);
            rootsGroupedByMountPoint.put(mountPoint, mountRoots);
        }

        return rootsGroupedByMountPoint.values();
    }

    /**
     * Seeds a new tracker with every volume's accumulator as pending before anything is submitted,
     * so progress lists all volumes from the start.
     */
    private <C extends VolumeMountsCalculation<P, ?>> void initProgressTracker(Iterable<C> calculations) {
        final List<ProgressAccumulator<P, ?>> pending = Lists.newArrayList();
        for (VolumeMountsCalculation<P, ?> calculation : calculations) {
            pending.add(calculation.getAccumulator());
        }
        tracker = new ProgressTracker<P>(pending);
    }

    /**
     * Runs on the caller's thread and blocks until every volume is done. On interruption it
     * returns the total folded so far, and a worker failure becomes an IllegalStateException.
     */
    public R calculate() {
        final Iterable<InclusionEntry> roots = selectionModel.listInclusionRoots();
        if (Iterables.isEmpty(roots)) {
            return emptyResult;
        }
        final Iterable<Volume> volumes = storageSystem.listVolumes();
        if (runVolumeChecks(volumes)) {
            return emptyResult;
        }
        final Map<Volume, Collection<MountPointInclusionRoots>> volumeMountPointRoots = findVolumeMountPointRoots(volumes, roots);
        final Map<Volume, VolumeMountsCalculation<P, R>> pendingCalculations = createVolumeMountsCalculations(volumeMountPointRoots);
        initProgressTracker(pendingCalculations.values());
        // Pool of free devices: acquireDevices takes from it and releaseDevices gives back, both
        // only on this thread.
        Set<Device> devices = getDeviceSet(volumes);
        // E.g. three distinct devices with maximumConcurrentScans 2 give two threads; no devices
        // at all still give one.
        final ExecutorService executorService = Executors.newFixedThreadPool(Math.max(1, Math.min(devices.size(), maximumConcurrentScans)));
        R result = emptyResult;
        try {
            final CompletionService<VolumeMountsResult<P, R>> completionService = new ExecutorCompletionService<VolumeMountsResult<P, R>>(executorService);
            int activeCalculationCount = 0;
            // Each pass submits every pending volume whose devices are all free, then blocks for
            // one completion and frees its devices. E.g. with A on {d1,d2} and B on {d2}, B is
            // submitted only after A's result has been taken.
            while (activeCalculationCount > 0 || !pendingCalculations.isEmpty()) {
                final Iterator<Map.Entry<Volume, VolumeMountsCalculation<P, R>>> iterator = pendingCalculations.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Volume, VolumeMountsCalculation<P, R>> entry = iterator.next();
                    final Volume volume = entry.getKey();
                    if (acquireDevices(devices, volume.getDevices())) {
                        log.info(formatVolumeDevicesMessage(name + " calculation submitted for ", volume));
                        final VolumeMountsCalculation<P, R> calculation = entry.getValue();
                        tracker.started(calculation.getAccumulator());
                        completionService.submit(calculation);
                        // Removed through the iterator so pending can shrink while it is walked; a
                        // volume is submitted at most once.
                        iterator.remove();
                        activeCalculationCount++;
                    }
                }
                final Future<VolumeMountsResult<P, R>> next = completionService.take();
                // get() rethrows a worker failure as ExecutionException, which ends the whole
                // calculation below.
                final VolumeMountsResult<P, R> volumeResult = next.get();
                log.info(formatVolumeDevicesMessage(name + " calculation completed for ", volumeResult.getVolume()));
                tracker.done(volumeResult.getAccumulator());
                result = addVolumeResult(result, volumeResult.getAccumulator().toResult());
                // Devices return to the pool only after the result is folded, so the next pass can
                // submit volumes that were waiting for them.
                releaseDevices(devices, volumeResult.getVolume().getDevices());
                activeCalculationCount--;
            }
            return result;
        } catch (InterruptedException ex) {
            log.debug(name + " calculation interrupted", ex);
            // Restores the interrupt flag that take() cleared, so the caller can see it.
            Thread.currentThread().interrupt();
            return result;
        } catch (ExecutionException e) {
            log.error(name + " calculation encountered an unhandled exception", e);
            // The worker's own exception becomes the cause; other volumes already running keep
            // going, since shutdown() does not interrupt them.
            throw new IllegalStateException(name + " calculation failed", e.getCause());
        } finally {
            // Accepts no further tasks but lets already submitted ones finish.
            executorService.shutdown();
        }
    }

    /**
     * Creates a map of volumes to the inclusion entries that are relevant for that volume.
     *
     * @return a map of volumes to inclusion entries
     */
    private Map<Volume, Collection<MountPointInclusionRoots>> findVolumeMountPointRoots(Iterable<Volume> volumes, Iterable<InclusionEntry> roots) {
        final Set<InclusionEntry> inclusionRoots = Sets.newHashSet(roots);
        // Find any mount points that may have to be recursively evaluated
        for (final Volume volume : volumes) {
            for (final TreePath mountPoint : volume.getMountPoints()) {
                // Mount points the selection marks as not included never get a root of their own.
                if (selectionModel.isIncluded(new SelectionNode(mountPoint)) == InclusionResult.No) {
                    continue;
                }
                // Only node roots can contain a mount point. When one is an ancestor of it, a node
                // root is added at the mount point itself, so the volume mounted there is scanned
                // from that point. E.g. a node root /data with a mount at /data/disk2 adds
                // /data/disk2.
                for (final InclusionEntry root : roots) {
                    if (root.accept(new InclusionEntryBooleanResultVisitor() {
                        @Override
                        public boolean visit(InclusionItem item) {
                            return false;
                        }

                        @Override
                        public boolean visit(InclusionNode node) {
                            return node.getPath().isAncestorOf(mountPoint);
                        }
                    })) {
                        final InclusionNode inclusionNode = new InclusionNode(mountPoint);
                        inclusionRoots.add(inclusionNode);
                        // One covering root is enough; any further one would add the same node.
                        break;
                    }
                }
            }
        }

        final Iterable<MountPointInclusionRoots> mountPointRoots = groupRootsByMountPoint(volumes, inclusionRoots);
        // Indexes the groups by their volume, keeping the groups' iteration order within each
        // volume.
        return Multimaps.index(mountPointRoots, new Function<MountPointInclusionRoots, Volume>() {
            @Override
            @Nullable
            public Volume apply(@Nullable MountPointInclusionRoots input) {
                return input == null ? null : input.getVolume();
            }
        }).asMap();
    }

    /**
     * Logs every issue, fatal ones as errors and warnings as warnings; other levels are not
     * logged. Returns true if any issue was fatal, but only after all have been logged.
     */
    private boolean runVolumeChecks(Iterable<Volume> volumes) {
        final Iterable<Issue> issues = volumeChecks.check(volumes);
        boolean fatalIssuesFound = false;
        for (Issue issue : issues) {
            switch (issue.getLevel()) {
                case fatal:
                    log.error(issue.toString());
                    fatalIssuesFound = true;
                    break;
                case warning:
                    log.warn(issue.toString());
                    break;
            }
        }
        return fatalIssuesFound;
    }


    /**
     * E.g. prefix "X submitted for " and volume v on d1 and d2 give "X submitted for volume: v", a
     * newline, then "Devices: d1, d2".
     */
    private String formatVolumeDevicesMessage(String message, Volume volume) {
        final StringBuilder builder = new StringBuilder(message);
        builder.append("volume: ").append(volume.getName()).append("\n");
        builder.append("Devices: ");
        boolean first = true;
        for (Device device : volume.getDevices()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(device);
            first = false;
        }
        return builder.toString();
    }

    /**
     * Acquires all devices, or none of them.
     *
     * @param available Set of available devices, as long as they haven't been acquired.
     * @param required  The set of devices required to be acquired.
     * @return <code>true</code> if all required devices were acquired, <code>false</code> if not and
     * no devices were acquired.
     */
    private boolean acquireDevices(Set<Device> available, Iterable<Device> required) {
        // Checking every device before removing any is what gives the all-or-none rule; e.g.
        // required {d1,d2} with only d1 free returns false and d1 stays available.
        for (Device device : required) {
            if (!available.contains(device)) {
                return false;
            }
        }
        for (Device device : required) {
            available.remove(device);
        }
        return true;
    }

    /**
     * Adding a device that is already free changes nothing, since the pool is a set.
     */
    private void releaseDevices(Set<Device> available, Iterable<Device> locked) {
        for (Device device : locked) {
            available.add(device);
        }
    }

    /**
     * Union of every listed volume's devices, so a device shared by several volumes appears once
     * and makes them run one after another.
     */
    private Set<Device> getDeviceSet(Iterable<Volume> volumes) {
        final Set<Device> devices = new HashSet<Device>();
        for (Volume volume : volumes) {
            for (Device device : volume.getDevices()) {
                devices.add(device);
            }
        }
        return devices;
    }
}
