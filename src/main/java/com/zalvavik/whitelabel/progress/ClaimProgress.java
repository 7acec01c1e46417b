package com.zalvavik.whitelabel.progress;

import android.content.res.Resources;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.component.model.Fraction;

import java.util.EnumSet;

/**
 * 
 * This class represents an expression of completion state for the Zalvavik
 * UI elements during a claim sequence.
 * <p/>
 * A claim consists of multiple phases, each of which has a relative weight
 * towards the total progress value for the claim. These weight / phase
 * mappings are defined in {@link ClaimProgressPhase}, and user customized
 * phase sets can be passed into the class if needed.
 * <p/>
 * Two pieces of progress are tracked, phase & total progress.
 */
public class ClaimProgress implements Progress
{

    public static final int MAX_PROGRESS = 100;

    /**
     * Defines each phase of a claim operation, and the relative weight each
     * phase has on total progress. Default phase converts to a default enum set
     * which can have phases added or removed to match what a claim does.
     */
    public static enum ClaimProgressPhase
    {
        SCALE_ATTACHMENT(R.string.txt_loading_claim_attach_file, 15), 
        COMPRESS_PHOTO(R.string.txt_loading_claim_compress_photo, 15),
        WRITE_TO_STREAM(R.string.txt_loading_claim_write_stream, 40), 
        HANDLE_REPLY(R.string.txt_loading_claim_await_reply);
        static
        {
            // run through all the defined weights, and distribute the slack
            // 100% among empty slots.
            int totalWeight = 0;

            ClaimProgressPhase[] phases = ClaimProgressPhase.values();
            EnumSet<ClaimProgressPhase> zeroWeightedPhases = EnumSet
                    .noneOf(ClaimProgressPhase.class);
            for (ClaimProgressPhase phase : phases)
            {
                if (phase.weight != 0)
                {
                    totalWeight += phase.weight;
                }
                else
                {
                    // phase has no weight, collect for later.
                    zeroWeightedPhases.add(phase);
                }
            }

            int unitWeightToAssign = (MAX_PROGRESS - totalWeight)
                    / zeroWeightedPhases.size();

            for (ClaimProgressPhase zeroWeightedPhase : zeroWeightedPhases)
            {
                zeroWeightedPhase.weight = unitWeightToAssign;
            }

        }

        private int descriptionResourceId;
        private int weight;

        private ClaimProgressPhase(int descriptionResourceId)
        {
            // phases without a weight will get the lower-weight remainder
            // dished out.
            this(descriptionResourceId, 0);
        }

        private ClaimProgressPhase(int descriptionResourceId, int weight)
        {
            this.descriptionResourceId = descriptionResourceId;
            this.weight = weight;
        }

        public int getDescriptionResourceId()
        {
            return descriptionResourceId;
        }

        public int getWeight()
        {
            return weight;
        }

            /** Listener for notifying the progress class of phase changes. */
            public interface PhaseChangeListener
            {
                void onPhaseChange(ClaimProgressPhase phase);
            }
        }


        public ClaimProgress()
        {
            this(false);
        }

        /**
         * Alternate implementation that mediates the inclusion of the photo
         * compression phase.
         * @param excludeCompression boolean, should we account for the time
         * taken to compress the photo?
         */

        public ClaimProgress(boolean excludeCompression)
        {
            this(excludeCompression, false);
        }
        
        public ClaimProgress(boolean excludeCompression, boolean excludeAttachment)
        {
            if (excludeCompression)
            {
                phases.remove(ClaimProgressPhase.COMPRESS_PHOTO);
            }
            if (excludeAttachment)
            {
                phases.remove(ClaimProgressPhase.SCALE_ATTACHMENT);
            }
            
            initializePhases();
            
        }

        private EnumSet<ClaimProgressPhase> phases = EnumSet
                .allOf(ClaimProgressPhase.class);
        private ClaimProgressPhase[] phasesArray;

        private int currentPhaseIdx;

        private Progress.ProgressListener<Integer> progressListener;
        private ClaimProgressPhase.PhaseChangeListener phaseChangeListener;

        // progress members
        /**
         * Phase progress is defined from [0,100] and is percentage completion
         * vs the current phase.
         */

        private int phaseProgress;

        /**
         * Sub-total progress is the total progress vs 100 that has been
         * achieved from all the phases that have been previously completed.
         * Starts at 0 and increments according to the length of each completed
         * phase.
         */

        private int subTotalProgress;

        /**
         * Phase length is the length in % this phase has vs [0,100]
         */

        private int phaseLength;
        private Fraction phaseToTotalRatio;
        private Fraction totalWeightTo100Ratio;

        /**
         * Replaces the set of phases and resets progress.
         * @param phases the phases a claim goes through.
         */
        public void setPhases(EnumSet<ClaimProgressPhase> phases)
        {
            this.phases = phases;
            initializePhases();
        }

        private void initializePhases()
        {
            phasesArray = phases.toArray(new ClaimProgressPhase[phases
                    .size()]);
            
            subTotalProgress = 0;
            phaseProgress = 0;
            currentPhaseIdx = 0;
            

            // do some ratio maths.
            int totalWeight = 0;
            for (ClaimProgressPhase phase : phasesArray)
            {
                totalWeight += phase.getWeight();
            }
            totalWeightTo100Ratio = new Fraction(totalWeight, MAX_PROGRESS);
            calculatePhaseLength(phasesArray[currentPhaseIdx]);
        }

        /**
         * Sets the current phase to the given one.
         * 
         * @param currentPhase
         *            enum note current phase. Used to set total progress.
         */

        public void setCurrentPhase(ClaimProgressPhase currentPhase)
        {

            int index = 0;
            int subTotal = 0;
            for (ClaimProgressPhase phase : phases)
            {
                if (phase == currentPhase)
                {
                    currentPhaseIdx = index;
                    subTotalProgress = subTotal;
                    phaseProgress = 0;
                    calculatePhaseLength(phase);
                    break;
                }

                subTotal += totalWeightTo100Ratio.inverseOf(phase.getWeight());
                index++;
            }
        }

        /**
         * Sets the progress percentage for the current phase.
         * 
         * @param progress
         *            int, represents the percentage of the current phase
         *            completed.
         */

        @Override
        public void setPhaseProgress(int progress)
        {
            phaseProgress = progress;

            determinePhase();
        }

        /**
         * Increments the phase progress according to the update.
         * 
         * @param increase
         *            int
         */

        @Override
        public void incrementPhaseProgress(int increase)
        {
            phaseProgress += increase;
            determinePhase();
        }

        /**
         * Interpret any progress increase as meaning the current phase has
         * either advanced, or is static.
         */

        private void determinePhase()
        {

            if (phaseProgress >= MAX_PROGRESS)
            {
                // current phase is complete, advance the phase.
                // next phase may not be equipped to handle an updated progress
                // figure.
                advancePhase();
            }

            //notify the progress listener of the phases total evaluated level
            progressListener.onProgressUpdate(getTotalProgress());
        }

        private void advancePhase()
        {
            ClaimProgressPhase currentPhase = phasesArray[currentPhaseIdx];
            if (currentPhase != null)
            {
                if (currentPhaseIdx < phasesArray.length - 1)
                {
                    // this will have completed, add phase length to the subtotal.
                    subTotalProgress += phaseLength;
                    // advance the current phase, whose progress starts again at 0
                    currentPhaseIdx++;
                    phaseProgress = 0;
                    // we have a new phase - calculate the phase length
                    ClaimProgressPhase newPhase = phasesArray[currentPhaseIdx];
                    calculatePhaseLength(newPhase);

                    // notify the listener that a new phase has begun
                    phaseChangeListener.onPhaseChange(newPhase);
                }

            }

        }

        private void calculatePhaseLength(ClaimProgressPhase newPhase)
        {
            phaseLength = totalWeightTo100Ratio.inverseOf(newPhase.getWeight());
            phaseToTotalRatio = new Fraction(phaseLength, MAX_PROGRESS);
        }

        /**
         * Returns the phase progress, triggering state determination in the
         * process.
         */
        @Override
        public int getPhaseProgress()
        {
            determinePhase();
            return phaseProgress;
        }

        /**
         * Returns the total progress. The % point that this current state maps
         * to on the [0,100] scale.
         */
        
        @Override
        public int getTotalProgress()
        {
            int totalProgress = 0;
            ClaimProgressPhase currentPhase = phasesArray[currentPhaseIdx];
            if (currentPhase != null)
            {
                int phaseProgressPortion = phaseToTotalRatio == null
                        ? 0
                        : phaseToTotalRatio.of(phaseProgress);

                totalProgress = subTotalProgress + phaseProgressPortion;
                
                //notify the progress listener of the change.
                progressListener.onProgressUpdate(totalProgress);
            }

            return totalProgress;
        }

        
        private double rawPhaseTargetValue;
        
        /**
         * {@inheritDoc}
         */
        @Override
        public double getRawPhaseTargetValue()
        {
            return rawPhaseTargetValue;
        }

        private int hardcodedPartialTarget;
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int getHardcodedPartialTarget()
        {
            return hardcodedPartialTarget;
        }

        @Override
        public void setRawPhaseTargetValue(double value)
        {
            rawPhaseTargetValue = value;
        }
        
        @Override
        public void setHardcodedPartialTarget(int value)
        {
            hardcodedPartialTarget = value;
        }
        
        /**
         * Returns the description for the current state.
         * @param resources
         * @return String phase description
         */
        
        public String getCurrentPhaseDescription(Resources resources)
        {
            ClaimProgressPhase currentPhase = phasesArray[currentPhaseIdx];
            
            return currentPhase == null ? null : resources.getString(
                    currentPhase.getDescriptionResourceId());
        }
        
        /**
         * Registers  a new integer progress listener. Only a single one may be
         * assigned.
         * @param listener Progress listener.
         */
        
        public void setProgressListener( Progress.ProgressListener<Integer> listener)
        {
            progressListener = listener;
        }
        
        /**
         * Registers a PhaseChangeListener. Only a single one may be assigned.
         * @param listener the registered listener.
         */
        
        public void setPhaseChangeListener(ClaimProgressPhase.PhaseChangeListener listener)
        {
            phaseChangeListener = listener;
        }
    }
